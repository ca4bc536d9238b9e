/*
 * Stores one string in the app's private file "save_cacheData.txt" and reads it back.
 * saveDataForInternal replaces whatever the file held before. loadDataForInternal joins every line
 * of the file into one string, and returns an empty string when the file can't be opened or read.
 */
package com.ixsaDex;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class CacheData {

    //将信息保存在内部存储中
    void saveDataForInternal(String data, Context context) {
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE truncates an existing file, so each save overwrites the previous data
            // rather than appending to it.
            out = context.openFileOutput("save_cacheData.txt", Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes its buffer into the file, so skipping this close could
            // lose the written text.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    String loadDataForInternal(Context context) {
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            in = context.openFileInput("save_cacheData.txt");
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so data saved as "a\nb" loads back as "ab".
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }
}

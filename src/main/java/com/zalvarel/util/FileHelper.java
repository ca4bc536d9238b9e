/*
 * Lazily created singleton whose toCamera makes a JPEG file named by the current time, turns it
 * into a URI the camera app can write to, and starts the capture for a result under REQ_CAMERA.
 */
package com.zalvarel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the camera app with a new picture file under the app's Pictures/images folder.
 */
public class FileHelper {

    /**
     * The request code the camera result comes back with (MainActivity's REQ_CAMERA).
     */
    public static final int REQ_CAMERA = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FileHelper mInstance;

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        if (mInstance == null) {
            synchronized (FileHelper.class) {
                if (mInstance == null) {
                    mInstance = new FileHelper();
                }
            }
        }
        return mInstance;
    }

    public void toCamera(Activity activity) {
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the millisecond clock, so two captures get different files unless started in
        // the same millisecond.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri imageUri;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            // Lets the camera app read and write that content URI.
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
        // in the result.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(camera, REQ_CAMERA);
    }
}

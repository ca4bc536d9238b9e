/*
 * Both public methods pass to upLoad, and only the file part's media type differs between them.
 * upLoad builds the form, adds the token header and queues the request on one shared OkHttpClient.
 */
package com.zalvarel.util;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件上传：multipart 表单（字段 + "file"），带上传令牌；结果在 OkHttp 的工作线程回调。
 */
public class LoadFileUtil {

    /**
     * One client for all uploads, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void upLoadFile(String url, Map<String, Object> fields, File file, String access_token, Callback callback) {
        upLoad(url, fields, file, "image/*", access_token, callback);
    }

    public static void upLoadVideo(String url, Map<String, Object> fields, File file, String access_token, Callback callback) {
        upLoad(url, fields, file, "application/octet-stream", access_token, callback);
    }

    private static void upLoad(String url, Map<String, Object> fields, File file, String type, String access_token, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            // Each value is sent as text through String.valueOf, e.g. 3 becomes "3" and null
            // becomes "null"; fields itself must not be null.
            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The file goes last, under the part name "file" with the file's own name.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
        // The token goes into a Bearer Authorization header exactly as given.
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + access_token)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(callback);
    }
}

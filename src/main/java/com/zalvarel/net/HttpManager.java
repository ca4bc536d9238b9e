/*
 * Downloads one url into a file at the given path on OkHttp's background threads. Progress,
 * success and failure all reach the listener on that worker thread, not the main thread. A caller
 * that touches views must switch threads itself.
 */
package com.zalvarel.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载（安装包）：写到给定路径，进度和结果都在下载线程回调。
 */
public class HttpManager {

    /**
     * Created on first use. The synchronized getter stops two threads from each building a client.
     */
    private static HttpManager instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void download(String url, String path, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, so download never blocks and reports everything through the
        // listener.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown as an IOException, so it ends in the same
                        // onDownloadFailed path as a transport error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(new File(path))) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            // Skipping an unknown or zero length avoids dividing by zero. In that
                            // case no progress is reported, only the final success.
                            if (total > 0) {
                                // Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25.
                                // Multiplying before dividing keeps the integer result from
                                // collapsing to 0.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    // Runs after the streams have been closed, so the file is complete when
                    // success is reported.
                    listener.onDownloadSuccess(path);
                } catch (IOException e) {
                    // The file at path is not deleted here, so a partial download stays on disk.
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}

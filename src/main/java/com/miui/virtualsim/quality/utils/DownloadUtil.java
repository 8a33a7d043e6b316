/*
 * Downloads a URL to a local file in the background through one shared OkHttp client and reports
 * the result through a two-method listener. Callers get the instance from get() and call download
 * with a URL, a destination file path and a listener. The request is queued, and the response is
 * streamed to disk on OkHttp's callback thread, so the listener methods run there rather than on
 * the caller's thread.
 */
package com.miui.virtualsim.quality.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * download shares one client.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
       Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            // A response outside the 2xx range reports failure before any file is opened.
            // Otherwise bytes are copied in 8 KB chunks until read returns -1, then the file is
            // flushed and success is reported.
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[8192];
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // saveDir is used as the full path of the output file, and FileOutputStream
                    // truncates any existing file at that path.
                    fos = new FileOutputStream(new File(saveDir));
                    while (true) {
                        int len = is.read(buf);
                        if (len != -1) {
                            fos.write(buf, 0, len);
                        } else {
                            fos.flush();
                            listener.onDownloadSuccess();
                            return;
                        }
                    }
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess();
    }
}

package com.miui.virtualsim.task;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the FAQ page into the file the FAQ screen opens when it is offline. The page is
 * written beside the file first and moved over it only when complete, so a broken download
 * leaves the previous copy in place.
 */
public class FaqDownloadTask implements Runnable {
    private static final String TAG = "VS-FaqDownloadTask";

    private final String url;
    private final String filePath;

    public FaqDownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        File target = new File(filePath);
        File temp = new File(filePath + ".tmp");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "faq download failed: " + response.code());
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "cannot create " + dir);
                return;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            if (!temp.renameTo(target)) {
                Log.w(TAG, "cannot replace " + target);
                temp.delete();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "faq download failed", e);
            temp.delete();
        }
    }
}

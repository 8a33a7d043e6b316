package com.miui.common.utils;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Download and unpack helpers. Failures are logged and leave the target file missing or short,
 * so callers check the result by its checksum.
 */
public class StreamUtils {
    private static final String TAG = "StreamUtils";
    private static final int TIMEOUT_MS = 20000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * Opens a GET of the URL. Returns the response body's stream and its length from the
     * Content-Length header (-1 when the server gives none). When the URL cannot be opened or
     * the server does not answer 200, the stream is null and the length -1.
     */
    public static Pair<InputStream, Long> openUrlStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "openUrlStream: HTTP " + code + " for " + url);
                connection.disconnect();
                return new Pair<>(null, -1L);
            }
            return new Pair<>(connection.getInputStream(), connection.getContentLengthLong());
        } catch (IOException e) {
            Log.w(TAG, "openUrlStream failed: " + url, e);
            return new Pair<>(null, -1L);
        }
    }

    /**
     * Copies the stream into the file, replacing it, and closes the stream. A null stream leaves
     * the file untouched.
     */
    public static void writeToFile(InputStream in, File file) {
        if (in == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
        } catch (IOException e) {
            Log.w(TAG, "writeToFile failed: " + file, e);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Decompresses a gzip file into dst, replacing it.
     */
    public static void unGzip(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            in = new GZIPInputStream(in);
            out = new FileOutputStream(dst);
            copy(in, out);
        } catch (IOException e) {
            Log.w(TAG, "unGzip failed: " + src, e);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}

package com.miui.common.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small file cache: each key is one file under the app's cache directory, named by the key's
 * hash. Entries stay until removed or until the system clears the cache directory.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static final String DIR_NAME = "ACache";
    private static ACache sInstance;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * One instance per process, over the application's cache directory.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        if (sInstance == null || !sInstance.cacheDir.equals(dir)) {
            sInstance = new ACache(dir);
        }
        return sInstance;
    }

    /**
     * The value is written to a temporary file that then replaces the entry, so a reader never
     * sees half a value.
     */
    public synchronized void put(String key, JSONObject value) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.w(TAG, "cannot create " + cacheDir);
            return;
        }
        File file = fileOf(key);
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                Log.w(TAG, "cannot replace " + file);
                tmp.delete();
            }
        } catch (IOException e) {
            Log.w(TAG, "put " + key + " failed", e);
            tmp.delete();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Null when the key has no entry or its content is not a JSON object.
     */
    public synchronized JSONObject getAsJSONObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "get " + key + " failed", e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}

/*
 * Static helpers for storage figures, URI and file conversion, and stream reading. Memory sizes
 * come from StatFs on the data directory or on external storage, and getFormatedMemory turns such
 * a value into an "M" or "G" text. The file and stream readers copy bytes through a fixed buffer
 * into memory. Most of them return null or false on failure, after printing the stack trace,
 * rather than throwing.
 */
package com.miui.virtualsim.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StatFs;

import com.miui.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import miuix.os.Environment;

public class Utilities {
    private static final int ERROR = -1;

    public Utilities() {
    }

    /**
     * The input is divided by 1024 first, so 3145728 becomes 3072 and prints "3G", 1572864 becomes
     * 1536 and prints "1.5G", and 1500 truncates to 1 and prints "1M". showMegaOnly forces the "M"
     * form at any size.
     */
    public static String getFormatedMemory(long value, boolean showMegaOnly) {
        value /= 1024L;
        if (showMegaOnly || value < 1024L) {
            return value + "M";
        }
        if (value % 1024L == 0L) {
            return value / 1024L + "G";
        } else {
            // String.format uses the default locale, so the decimal separator can be a comma.
            return String.format("%.1f", 1.0F * (float) value / 1024.0F) + "G";
        }
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Block size and count are widened to long before multiplying, so large volumes do not
        // overflow int.
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long totalBlocks = (long) stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        if (isSDCardExist()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = (long) stat.getBlockSize();
            long availableBlocks = (long) stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // -1 stands for no mounted external storage, the same as the ERROR constant.
            return -1L;
        }
    }

    public static long getTotalExternalMemorySize() {
        if (isSDCardExist()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = (long) stat.getBlockSize();
            long totalBlocks = (long) stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1L;
        }
    }

    public static boolean isSDCardExist() {
        // Any state other than exactly "mounted" counts as absent.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Null or "file" schemes return the URI path directly. "content" reads the _data column of the
     * first row. Any other scheme, an empty cursor or a missing column gives null.
     */
    public static String convertUri2FilePath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = null;
            ContentResolver resolver = context.getContentResolver();
            try {
                cursor = resolver.query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index > -1) {
                        path = cursor.getString(index);
                    }

                    return path;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        return path;
    }

    public static byte[] convertBitmap2ByteArrays(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static boolean copyFileFromAssert(Context context, String dstPath, String srcFile) {
        boolean result = false;
        FileOutputStream out = null;
        InputStream in = null;

        try {
            // The destination is opened, and so created or truncated, before the asset is opened,
            // so a missing asset still leaves an empty file at dstPath.
            out = new FileOutputStream(dstPath);
            in = context.getAssets().open(srcFile);
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);

            while(len > 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }

            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }

        return result;
    }

    public static byte[] getBytesFromFile(File file) {
        if (file == null) {
            return null;
        } else {
            byte[] ret = null;
            FileInputStream in = null;
            ByteArrayOutputStream out = null;

            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream(4096);
                byte[] b = new byte[4096];

                int n;
                while((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }

                // Left null if opening or reading fails, so the caller gets null for both a null
                // file and a read error.
                ret = out.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return ret;
        }
    }

    /**
     * The caller keeps ownership of inputStream; it is read to the end but not closed. On an
     * IOException the bytes read so far are returned.
     */
    public static byte[] getBytes(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            int len;
            try {
                while((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                byteBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return byteBuffer.toByteArray();
    }
}

/*
 * Provides static file helpers: a save directory on external storage that is created on first use,
 * JPEG saving of bitmaps into it, file and stream copying, whole-file reads as bytes or text,
 * string and byte writes, and recursive deletion. initPath caches the directory in the static path
 * field, so only its first call builds the path and creates the folder, while saveBitmap calls it
 * every time. cleanDirectory and forceDelete call each other to empty and remove a tree
 * depth-first. Most helpers let IOException propagate; saveBitmap instead logs it and returns
 * null.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Scanner;

/**
 * 文件操作类
 */
public class FileUtil {
    /**
     * The empty string means the save directory has not been set up yet.
     */
    private static String path = "";
    /**
     * Read once when the class loads.
     */
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();

    /**
     * 初始化保存路径
     *
     * @return 保存路径
     */
    public static String initPath() {
        // Only the first call builds the path; later calls return the cached value.
        if (path.equals("")) {
            path = EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() + "/PlayCamera";
            File file = new File(path);
            if (!file.exists()) {//若不存在，创建目录
                // mkdir creates only the last folder, so the storage root must already exist; its
                // result is not checked.
                file.mkdir();
            }
        }
        return path;
    }

    /**
     * 保存bitmap到本地
     *
     * @param bitmap 图片
     * @return 文件路径，失败时返回null
     */
    public static String saveBitmap(Bitmap bitmap) {
        //生成路径
        String jpegName = initPath() + "/" + System.currentTimeMillis() + ".jpg";
        // The file name is the current time in milliseconds with a .jpg suffix inside the cached
        // directory.
        LogUtil.i("FileUtil", "saveBitmap:jpegName = " + jpegName);
        try {
            FileOutputStream fileOutputStream;
            //文件
            fileOutputStream = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            // The bitmap is compressed as JPEG at quality 50; this finally closes the buffered
            // stream, and with it the file stream, even if compress or flush throws.
            try {
                //将bitmap压缩成JPEG，并将bos写入文件
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            LogUtil.i("FileUtil", "saveBitmap成功");
        } catch (IOException e) {
            LogUtil.i("FileUtil", "saveBitmap:失败");
            e.printStackTrace();
            // Null is returned only on IOException; on success the full file path is returned.
            return null;
        }
        return jpegName;
    }

    /**
     * 文件复制
     *
     * @param src  源文件
     * @param dest 目的文件
     * @throws IOException
     */
    public static void copy(File src, File dest) throws IOException {
        // The nested try blocks close the input even when opening or writing the output fails.
        InputStream is = new FileInputStream(src);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // With a 1024-byte buffer, read returns -1 only at end of file, which ends the
                // loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * 流复制
     *
     * @param input  inputStream
     * @param output outputStream
     * @return 复制的字节数
     * @throws IOException
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        // Neither stream is closed here, so the caller owns both; the count is a long so inputs
        // larger than 2 GB are still counted.
        byte[] buffer = new byte[4096];
        long processed = 0;
        int bytes;
        while (-1 != (bytes = input.read(buffer))) {
            output.write(buffer, 0, bytes);
            processed += bytes;
        }
        return processed;
    }

    /**
     * 读文件为byte
     *
     * @param file 文件
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int totalRead = 0;
            // The array is sized from the file length at call time, cast to int.
            int len = (int) file.length();
            byte[] data = new byte[len];
            while (totalRead < data.length) {
                int toBeRead = data.length - totalRead;
                // read may return fewer bytes than asked, so the loop resumes at totalRead; e.g. a
                // 10000-byte file may arrive as 8192 and then 1808 bytes.
                int bytesRead = in.read(data, totalRead, toBeRead);
                if (bytesRead == -1)
                    break;
                totalRead += bytesRead;
            }
            // If the file shrank after its length was read, the count falls short and this throws;
            // extra bytes from a file that grew are not read.
            if (totalRead != data.length)
                throw new IOException(file.getName() + "Unexpected readed size. current: " + totalRead + ", excepted: " + data.length);
            return data;
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * 清空文件夹
     *
     * @param directory 文件夹
     * @throws IOException
     */
    public static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }
        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read, which is reported here as an
        // IOException.
        if (files == null)
            throw new IOException("Failed to list contents of " + directory);
        for (File file : files) {
            // Subdirectories are emptied recursively through forceDelete before they are removed.
            forceDelete(file);
        }
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @throws IOException
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            cleanDirectory(file);
            if (!file.delete()) {
                throw new IOException("Unable to delete directory: " + file);
            }
        } else {
            // Existence is checked before deleting so a missing file raises FileNotFoundException
            // and an undeletable one raises IOException.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * 读文件为字符串
     *
     * @param file 文件
     * @return 字符串
     * @throws IOException
     */
    public static String readFileToString(File file) throws IOException {
        // The file's byte length is used only as the builder's starting capacity.
        StringBuilder fileDate = new StringBuilder((int) file.length());
        Scanner scan = new Scanner(file);
        String lineSeparator = System.getProperty("line.separator");
        try {
            while (scan.hasNextLine()) {
                // Every line, including the last, gets the platform separator, so line endings in
                // the result follow the platform and not the file.
                fileDate.append(scan.nextLine() + lineSeparator);
            }
            return fileDate.toString();
        } finally {
            scan.close();
        }
    }

    /**
     * 写String到file
     *
     * @param file 文件
     * @param text 字符串
     * @throws IOException
     */
    public static void writeStringToFile(File file, String text) throws IOException {
        // The file is opened in append mode, and println adds a line separator after text.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getAbsolutePath(), true)));
        // Only opening the FileWriter can throw IOException here; PrintWriter records write errors
        // instead of throwing them.
        out.println(text);
        out.close();
    }

    /**
     * 写byte到file
     *
     * @param file 文件
     * @param bytes 字节数组
     * @throws IOException
     */
    public static void writeByteToFile(File file, byte[] bytes) throws IOException {
        // This stream truncates an existing file, unlike writeStringToFile, which appends.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }
}

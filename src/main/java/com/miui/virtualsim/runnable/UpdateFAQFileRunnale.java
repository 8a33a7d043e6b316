/*
 * Downloads whatever the URL serves and writes it byte for byte to dstPath. It reads through an
 * 8192-byte buffered stream in 1024-byte chunks until end of stream.
 */
package com.miui.virtualsim.runnable;

import com.miui.common.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateFAQFileRunnale implements Runnable {

    private String fileurl;
    private String dstPath;

    public UpdateFAQFileRunnale(String url, String dstPath) {
        this.fileurl = url;
        this.dstPath = dstPath;
    }

    @Override
    public void run() {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(fileurl);
            URLConnection conn = url.openConnection();
            conn.connect();
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(dstPath);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            // Nulling output after a successful close means that, if input.close then throws, the
            // catch block does not delete the finished file.
            output = null;
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A non-null output here means the file was opened but not fully written, so the
            // partial file is deleted. If the failure came before the file was opened, output is
            // null and nothing is removed.
            if (output != null) {
                IOUtils.closeQuietly(output);
                output = null;
                new File(dstPath).delete();
            }
        } finally {
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }
    }
}

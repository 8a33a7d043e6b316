package com.miui.virtualsim.runnable;

import java.io.BufferedInputStream;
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
        try {
            URL url = new URL(fileurl);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(dstPath);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

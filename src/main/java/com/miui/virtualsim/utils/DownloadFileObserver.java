/*
 * Thread that polls a file's length and reports it as a percentage of totalSize to the callback
 * until stopObserving clears the flag; setCallBack must come before startObserving.
 */
package com.miui.virtualsim.utils;

import java.io.File;

public class DownloadFileObserver extends Thread {
    CallBack callBack;
    long totalSize;
    File file;
    /**
     * volatile so a stop from another thread is seen by the polling loop.
     */
    volatile boolean running;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public DownloadFileObserver(File file, long totalSize) {
        this.totalSize = totalSize;
        this.file = file;
    }

    public void startObserving() {
        running = true;
        start();
    }

    public void stopObserving() {
        running = false;
    }

    @Override
    public void run() {
        // A zero total would divide by zero, so nothing is reported.
        if (totalSize == 0) return;
        // Example: 512 of 2048 bytes gives 512 × 100 / 2048 = 25; the callback runs on this
        // thread.
        while (running) {
            //当前下载进度（百分比）
            int currentSize = (int) (file.length() * 100 / totalSize);
            //通知更新
            callBack.onFileLoading(currentSize);
        }

    }

    public interface CallBack {
        void onFileLoading(int percent);//文件下载的进度
    }
}

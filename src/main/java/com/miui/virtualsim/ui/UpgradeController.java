/*
 * A process-wide singleton that tells registered UpgradeListeners about server and client upgrade
 * demands, SKB download progress and download completion. It also keeps the upgrading flag and the
 * current progress. Upgrade notices are posted to the main looper, and progress and completion are
 * handed to ThreadUtils.runOnMainThread; the state fields are written directly on the caller's
 * thread.
 */
package com.miui.virtualsim.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;

import java.util.ArrayList;

/**
 * SKB 升级过程控制器
 */
public class UpgradeController {
    private static final String TAG = "VS-UpgradeController";
    /**
     * Server and client upgrade notices are posted to the main looper. Progress and download-done
     * notices go through ThreadUtils.runOnMainThread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private ArrayList<UpgradeListener> listeners = new ArrayList<UpgradeListener>();
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance, and the
     * second check under the lock stops two threads from each creating one.
     */
    private static volatile UpgradeController instance;
    private boolean upgrading = false;
    private int upgradeProgress;

    public interface UpgradeListener {
        void onServerUpgrade();
        void onClientUpgrade();
        void onProgressChanged(int progress);

        /**
         * SKB文件下载完成
         *
         * @param success: true--成功 false--失败
         */
        void onSkbDownloadDone(boolean success);
    }

    public static UpgradeController getInstance() {
        if (instance == null) {
            synchronized (UpgradeController.class) {
                if (instance == null) {
                    instance = new UpgradeController();
                }
            }
        }
        return instance;
    }

    public void addListener(UpgradeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpgradeListener listener) {
        listeners.remove(listener);
    }

    public void notifyServerUpgrade() {
        // Posting defers the dispatch, so listeners run later on the main thread even when this is
        // called there.
        handler.post(() -> dispatchServerUpgrade());
    }

    private void dispatchServerUpgrade() {
        for (UpgradeListener listener : listeners) {
            listener.onServerUpgrade();
        }
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public void notifyClientUpgrade() {
        handler.post(() -> dispatchClientUpgrade());
    }

    private void dispatchClientUpgrade() {
        for (UpgradeListener listener : listeners) {
            listener.onClientUpgrade();
        }
    }

    public void setUpgradeProgress(int progress) {
        // Listeners hear only real changes: setting 40 twice notifies once, with the value passed
        // in captured for the dispatch.
        if (upgradeProgress != progress) {
            upgradeProgress = progress;
            ThreadUtils.runOnMainThread(() -> notifyProgressChanged(progress));
        }
    }

    private void notifyProgressChanged(int progress) {
        for (UpgradeListener listener : listeners) {
            listener.onProgressChanged(progress);
        }
    }

    public void finishSkbDownload(final boolean success) {
        // State is reset before the notice is handed off, so a listener that reads isUpgrading or
        // getUpgradeProgress sees false and 0.
        upgrading = false;
        upgradeProgress = 0;
        ThreadUtils.runOnMainThread(() -> notifySkbDownloadDone(success));
    }

    private void notifySkbDownloadDone(boolean success) {
        Log.d(TAG, "notifySkbDownLoadDone listener count is " + listeners.size());
        for (UpgradeListener listener : listeners) {
            listener.onSkbDownloadDone(success);
        }
    }
}

// Stand-in for the vendor app store SDK's SilentUpdater (com.xiaomi.market.sdk.silentupdate), which has no public
// package on a reachable registry: background install through the store app ("com.xiaomi.market"). Available only
// when that app is installed; its update service cannot be reached from here, so an update ends in onError.
package com.xiaomi.market.sdk.silentupdate;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class SilentUpdater {
    static final String MARKET_PACKAGE = "com.xiaomi.market";
    static final int ERROR_SERVICE_UNAVAILABLE = -2;

    private final Builder builder;

    private SilentUpdater(Builder builder) {
        this.builder = builder;
    }

    public static boolean isSilentUpdateAvailable() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            return false;
        }
        try {
            application.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void update() {
        final UpdateCallback callback = builder.callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(ERROR_SERVICE_UNAVAILABLE, 0));
        }
    }

    public void forceUpdate() {
        update();
    }

    public void resume() {
        update();
    }

    public interface UpdateCallback {
        void onStatusChanged(int newStatus);

        void onProgressChanged(int progress);

        void onStageChanged(int currStage);

        void onError(int errorCode, int reason);
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private boolean showUserAgreementIfNeeded;
        private int versionCode;
        private UpdateCallback callback;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setShowUserAgreementIfNeeded(boolean show) {
            this.showUserAgreementIfNeeded = show;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setCallback(UpdateCallback callback) {
            this.callback = callback;
            return this;
        }

        public SilentUpdater build() {
            return new SilentUpdater(this);
        }
    }
}

/*
 * Checks for a newer app version through the market update SDK and can install it silently in the
 * background. checkUpdateFrom registers a listener that records the latest version code and check
 * time in static fields. A silent check then forwards the response to NetworkRequestMgr unless the
 * user ignored that version, while a manual check shows the update dialog at once. setUpdateState
 * keeps the chosen update type and response for showPendingDialog, and startSilentUpdate downloads
 * and installs, with a failed forced update resetting lastCheckTime.
 */
package com.miui.virtualsim.utils;

import android.util.Log;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.ui.DialogActivity;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.silentupdate.SilentUpdater;

public class VersionUpdateMgr {
    private static final String LOG_TAG = "VS-VersionUpdateMgr";

    public static final long UPDATE_INTERVAL_MILLIS = 60 * 60 * 1000;
    /**
     * Update type waiting to be shown; resetUpdateState sets it back to APP_UPDATE_DONT_REMIND.
     */
    public static int updateType = VirtualSimConstants.APP_UPDATE_DONT_REMIND;
    public static UpdateResponse latestUpdateResponse = null;
    public static int latestVersionCode = 0;
    /**
     * Time of the last check that got an answer, either a new version or none; zero means no such
     * check yet, or a forced update whose download failed.
     */
    public static long lastCheckTime = 0;
    /**
     * Copy of the last type from setUpdateState that resetUpdateState leaves untouched, so a
     * failed download can still tell it was a forced update.
     */
    private static int lastUpdateType = VirtualSimConstants.APP_UPDATE_DONT_REMIND;
    private SilentUpdater silentUpdater;

    public static VersionUpdateMgr getInstance() {
        return VersionUpdateMgr.Holder.instance;
    }

    private VersionUpdateMgr() {
    }

    public void checkUpdate(boolean silence) {
        checkUpdateFrom(silence, "");
    }

    /**
     * operator is passed unchanged to the ignored-version lookup, to NetworkRequestMgr and to the
     * dialog.
     */
    public void checkUpdateFrom(boolean silence, String operator) {
        if (AppConstants.DEBUG) {
            XiaomiUpdateAgent.enableDebug(true);
        }
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        // Each call replaces the previous listener, which captures this call's silence and
        // operator; statuses 2 to 5 only log.
        XiaomiUpdateAgent.setUpdateListener((status, response) -> {
            switch (status) {
                case 0:
                    if (response != null) {
                        latestVersionCode = response.versionCode;
                        lastCheckTime = System.currentTimeMillis();
                        // Only silent mode tests the ignored version; a manual check shows the
                        // recommend dialog even for an ignored version.
                        if (silence) {
                            int ignoreVersion = UserPreferenceManager.getIgnoreAppVersion(operator);
                            if (latestVersionCode != ignoreVersion) {
                                NetworkRequestMgr.getInstance().checkAppUpdate(response, operator);
                            } else {
                                Log.i(LOG_TAG, "user ignore appVersion update: " + ignoreVersion);
                            }
                        } else {
                            DialogActivity.showUpdateDialog(VirtualSimConstants.APP_UPDATE_RECOMMEND, response, operator);
                        }
                    } else {
                        Log.e(LOG_TAG, "check app update, UpdateResponse is null");
                    }
                    break;
                case 1:
                    // Zero marks that no newer version is known; the toast appears only for a
                    // manual check.
                    latestVersionCode = 0;
                    lastCheckTime = System.currentTimeMillis();
                    Log.i(LOG_TAG, "check app update, no update");
                    if (!silence) {
                        ToastUtils.show(R.string.update_app_no_update_toast, Toast.LENGTH_LONG);
                    }
                    break;
                case 3:
                    Log.i(LOG_TAG, "check app update, no network");
                    break;
                case 2:
                    Log.i(LOG_TAG, "check app update, no wifi");
                    break;
                case 4:
                    Log.i(LOG_TAG, "check app update,check failed");
                    break;
                case 5:
                    Log.i(LOG_TAG, "check app update,check local app failed");
                    break;
                default:
                    Log.i(LOG_TAG, "check app update, unkown error: " + status);
            }
        });
        XiaomiUpdateAgent.update(VirtualSimApp.getInstance(), false);
    }

    public void startSilentUpdate(int versionCode) {
        // Without silent update support, only an error is logged and no updater is built.
        if (SilentUpdater.isSilentUpdateAvailable()) {
            SilentUpdater.Builder builder = new SilentUpdater.Builder();
            builder.setAppId(AppConstants.APP_ID)
                    .setAppKey(AppConstants.APP_KEY)
                    .setShowUserAgreementIfNeeded(true)
                    .setVersionCode(versionCode)
                    .setCallback(new SilentUpdater.UpdateCallback() {
                        @Override
                        public void onStatusChanged(int newStatus) {
                            Log.i(LOG_TAG, "onStatusChanged, newStatus: " + newStatus);
                        }

                        @Override
                        public void onProgressChanged(int progress) {
                            Log.i(LOG_TAG, "onProgressChanged, progress: " + progress);
                            if (progress == 100) {
                                ToastUtils.show(R.string.update_app_install_in_background_toast,
                                        Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onStageChanged(int currStage) {
                            Log.i(LOG_TAG, "onStageChanged, currStage: " + currStage);
                            if (1 == currStage) {
                                ToastUtils.show(R.string.update_app_download_in_background_toast,
                                        Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onError(int errorCode, int reason) {
                            Log.i(LOG_TAG, "errorCode: " + errorCode + ", reason: " + reason);
                            // These two code cases retry on the same updater, through forceUpdate
                            // or resume; any other error ends the attempt and shows the failure
                            // toast with both codes.
                            if (errorCode == -3 && reason == 19) {
                                silentUpdater.forceUpdate();
                            } else if (errorCode == -1) {
                                silentUpdater.resume();
                            } else {
                                // Clear the last check time so the next check runs again
                                if (lastUpdateType == VirtualSimConstants.APP_UPDATE_FORCE) {
                                    lastCheckTime = 0;
                                }
                                ToastUtils.show(VirtualSimApp.getInstance().getString(R.string.update_app_download_failed_toast) +
                                        "errorCode: " + errorCode + ", reason: " + reason, Toast.LENGTH_LONG);
                            }
                        }
                    });
            // The field is set before update() starts, so the callbacks above reach this updater;
            // a later call replaces it.
            silentUpdater = builder.build();
            silentUpdater.update();
        } else {
            Log.e(LOG_TAG, "mimarket don't exist, failed to update app!");
        }
    }

    public void setUpdateState(int status, UpdateResponse response) {
        updateType = status;
        latestUpdateResponse = response;
        // Both fields get the same value here, but resetUpdateState clears only updateType.
        lastUpdateType = status;
    }

    public boolean hasPendingUpdate() {
        // A response is also required, so a type set with a null response does not count as
        // pending.
        return (updateType != VirtualSimConstants.APP_UPDATE_DONT_REMIND)
                && (latestUpdateResponse != null);
    }

    public void resetUpdateState() {
        updateType = VirtualSimConstants.APP_UPDATE_DONT_REMIND;
        latestUpdateResponse = null;
    }

    public void showPendingDialog() {
        if (hasPendingUpdate()) {
            // Shows the stored type and response with the fixed operator "qqsw" and leaves the
            // stored state in place.
            DialogActivity.showUpdateDialog(updateType, latestUpdateResponse, "qqsw");
        }
    }

    private static class Holder {
        static final VersionUpdateMgr instance = new VersionUpdateMgr();
    }
}

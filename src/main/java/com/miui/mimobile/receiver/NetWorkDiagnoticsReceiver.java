/*
 * On any broadcast delivered here, when NetworkUtils2 reports diagnostics as enabled, a
 * CheckNetworkStateTask probes the check URL from NetworkDiagnoticsUtils on the thread pool. The
 * result returns on the main thread and is compared with the secure setting "NetworkState". Only a
 * changed state is stored and announced with the UPDATE_VIEW_STATE broadcast. The static checkTask
 * is set when a task starts and cleared when it finishes, so at most one check runs at a time.
 */
package com.miui.mimobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmSettings;
import com.miui.mimobile.utils.NetworkDiagnoticsUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

public class NetWorkDiagnoticsReceiver extends BroadcastReceiver {

    static String TAG = LogUtils.connectTag(NetWorkDiagnoticsReceiver.class);
    /**
     * Non-null while a check is in flight; shared by all receiver instances.
     */
    private static CheckNetworkStateTask checkTask = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No action filter is applied here, so every delivered action can trigger a check.
        Log.i(TAG, "action:" + intent.getAction());
        if (NetworkUtils2.isNetworkDiagnosticsEnabled()) {
            checkNetwork();
        }
    }


    public void checkNetwork() {
        //check response case
        ArrayList<String> list = new ArrayList<String>();
        list.add(NetworkDiagnoticsUtils.getCheckUrl());

        // While a task is pending, new requests are dropped rather than queued.
        if (checkTask == null) {
            checkTask = new CheckNetworkStateTask();
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        }
    }

    public static class CheckNetworkStateTask extends AsyncTask<ArrayList<String>, Void, NetworkDiagnoticsUtils.NetworkState> {
        @Override
        protected NetworkDiagnoticsUtils.NetworkState doInBackground(ArrayList<String>... params) {
            return checkNetworkStates(params);
        }

        @Override
        protected void onPostExecute(NetworkDiagnoticsUtils.NetworkState networkState) {
            onStateChecked(networkState);
        }

        protected NetworkDiagnoticsUtils.NetworkState checkNetworkStates(ArrayList<String>... redirectUrls) {
            // Stays UNKNOWN when the list is empty, every URL is empty, or the first probe throws.
            NetworkDiagnoticsUtils.NetworkState ret = NetworkDiagnoticsUtils.NetworkState.UNKNOWN;

            try {
                Log.i(TAG, "CheckNetworkStateTask beg ");
                ArrayList<String> list = redirectUrls[0];
                // Each non-empty URL is tried in turn until one reports CONNECTED or
                // CAPTIVEPORTAL. Otherwise the last probed URL's state is returned. checkNetwork
                // passes one URL, so one probe is made.
                for (int i = 0; i < list.size(); i++) {
                    String url = list.get(i);
                    if (!TextUtils.isEmpty(url)) {
                        ret = NetworkDiagnoticsUtils.checkNetworkState(VirtualSimApp.getInstance(), url);
                        Log.i(TAG, "CheckNetworkStateTask ret= " + ret);
                        //success conn or capintalPortal prompt
                        if (ret == NetworkDiagnoticsUtils.NetworkState.CONNECTED || ret == NetworkDiagnoticsUtils.NetworkState.CAPTIVEPORTAL) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is printed, and the state reached so far is still returned.
                e.printStackTrace();
            }
            Log.i(TAG, "CheckNetworkStateTask end ");
            return ret;
        }

        /**
         * @param networkState 网络状态
         */
        protected void onStateChecked(NetworkDiagnoticsUtils.NetworkState networkState) {
            super.onPostExecute(networkState);
            // Cleared before the comparison, so the next broadcast can start a fresh check.
            checkTask = null;
            String oldstate = MmSettings.getSecureString("NetworkState", null);
            // On the first run the stored value is null, so any state is saved and broadcast.
            if (!TextUtils.isEmpty(networkState.toString()) && !networkState.toString().equals(oldstate)) {
                MmSettings.putSecureString("NetworkState", networkState.toString());

                sendUpdateBroadcast();
            }
        }

        void sendUpdateBroadcast() {
            // The broadcast carries no extras; the new state is available only from the secure
            // setting.
            Intent intent = new Intent();
            intent.setAction("com.miui.mimobile.action.UPDATE_VIEW_STATE");
            VirtualSimApp.getInstance().sendBroadcast(intent);
        }
    }
}

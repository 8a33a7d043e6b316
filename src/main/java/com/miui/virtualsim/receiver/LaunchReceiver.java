/*
 * Dispatches the app's launch broadcast by its launch-type extra; only a country change leads to
 * work, scheduling the location job, while other types are logged or ignored.
 */
package com.miui.virtualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.service.LocationJobService;

public class LaunchReceiver extends BroadcastReceiver {

    private static final String ACTION_LAUNCH_RECEIVER = "com.miui.virtualsim.action.LAUNCH_RECEIVER";

    private static final String EXTRA_LAUNCH_TYPE = "extra_launch_type";
    private static final String EXTRA_LAUNCH_CHANNEL = "extra_launch_channel";
    private static final String TYPE_COUNTRY_CHANGE = "type_country_change";
    private static final String TYPE_PROVISION_COMPLETE = "type_provision_complete";
    private static final String TYPE_DATA_ROAMING = "type_data_roaming";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("VS-LaunchReceiver", "onReceive " + intent);
        // Any other action is ignored without logging beyond the first line.
        if (ACTION_LAUNCH_RECEIVER.equals(intent.getAction())) {
            String launchType = intent.getStringExtra(EXTRA_LAUNCH_TYPE);
            // A missing or empty type returns before the channel is read; the channel is only
            // logged and never affects the branch taken.
            if (TextUtils.isEmpty(launchType)) {
                return;
            }
            Log.i("VS-LaunchReceiver", "launchType is " + launchType + ", launchChannel is " +
                    intent.getStringExtra(EXTRA_LAUNCH_CHANNEL));
            // Only this type causes work; provision complete just logs and data roaming does
            // nothing.
            if (TYPE_COUNTRY_CHANGE.equals(launchType)) {
                LocationJobService.schedule();
            } else if (TYPE_PROVISION_COMPLETE.equals(launchType)) {
                Log.i("VS-LaunchReceiver", "receiver provision_complete broadcast");
            } else if (TYPE_DATA_ROAMING.equals(launchType)) {

            }
        }
    }
}

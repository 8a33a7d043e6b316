/*
 * Schedules a one-shot job that sends the access channel, one device identifier and a login flag
 * to the guide endpoint, then rebroadcasts the JSON response to the virtualsim package. schedule
 * stores the channel in the job extras. onStartJob reads the channel back and starts the request
 * through CustomRequestMgr. The success callback turns the response into the guide broadcast. The
 * job runs at least 100 ms after scheduling once any network is available, or at the 5-minute
 * deadline even without one.
 */
package com.miui.mimobile.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.miui.mimobile.control.CustomRequestMgr;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuideService extends JobService {

    private static final String logTag = "VS-GuideService";

    /**
     * The override deadline makes the scheduler run the job at this point even if the network
     * constraint is still unmet.
     */
    private static final long deadlineMillis = 5 * 60 * 1000L; // 5 minutes

    public static void schedule(Context context, String accessChannel) {
        ComponentName componentName = new ComponentName(context, GuideService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A fixed job id is used, so calling schedule again replaces any pending guide job instead
        // of adding a second one.
        JobInfo.Builder builder =
                new JobInfo.Builder(VirtualSimConstants.JOB_ID_REQUEST, componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(100)
                        .setOverrideDeadline(deadlineMillis);
        PersistableBundle bundle = new PersistableBundle(1);
        // A null or empty channel is stored as "", so onStartJob always reads back a string.
        bundle.putString("accessChannel", TextUtils.isEmpty(accessChannel) ? "" : accessChannel);
        builder.setExtras(bundle);
        int result = jobScheduler.schedule(builder.build());
        Log.d(logTag, "set GuideService schedule result:" + result);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        requestGuide(jobParameters);
        // Returning false marks the job finished as soon as the request is handed off. The
        // response arrives later through the callback, outside the job's lifetime.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    private void sendGuideBroadcast(Context context, String accessChannel, String msg) {
        Intent intent = new Intent("com.miui.mimobile.action.MISIM_GUIDE_RECEIVER");
        intent.setPackage("com.miui.virtualsim");
        intent.putExtra("accessChannel", accessChannel);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        Log.i(logTag, "send MISIM_GUIDE_RECEIVER");
    }

    private void requestGuide(final JobParameters jobParameters) {
        final String channel = jobParameters.getExtras().getString("accessChannel", "");
        // The success lambda forwards the JSON response as a broadcast. The last lambda defers
        // building the form parameters until CustomRequestMgr invokes it.
        CustomRequestMgr.send(
                Request.Method.POST, 
                ApiUrls.GUIDE_URL, 
                false, 
                jsonObject -> sendGuideResult(channel, jsonObject), 
                null, 
                () -> buildRequestParams(channel));
    }

    private void sendGuideResult(String accessChannel, JSONObject response) {
        sendGuideBroadcast(getApplicationContext(), accessChannel, response.toString());
    }

    /**
     * Builds exactly one device identifier: OAID when NetworkUtils2.shouldUseOaid() is true,
     * otherwise imeimd5. For example, channel "x" with an account and the OAID path gives
     * {accessChannel=x, OAID=..., login=1}. The map grows to three entries despite the initial
     * capacity of 1.
     */
    private static Map buildRequestParams(String accessChannel) {
        Map params = new HashMap(1);
        params.put("accessChannel", accessChannel);
        if (NetworkUtils2.shouldUseOaid()) {
            params.put("OAID", NetworkUtils2.getOaid());
        } else {
            params.put("imeimd5", NetworkUtils2.getImeiMd5());
        }
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            params.put("login", "1");
        } else {
            params.put("login", "0");
        }
        return params;
    }
}

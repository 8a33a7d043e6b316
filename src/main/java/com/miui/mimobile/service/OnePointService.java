/*
 * Schedules a job for a fixed point of the next day and, when it runs, sends the app-internal
 * ACTION_ONE_POINT broadcast. The delay is measured from TrustedTimeUtils' time, not the system
 * clock. The job reschedules nothing itself, so scheduleOnePoint has to be called again for each
 * later day. cancelOnePoint removes a pending run by the same job id.
 */
package com.miui.mimobile.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.mimobile.receiver.MmSimReceiver;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.LogUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.Calendar;
import java.util.Locale;

public class OnePointService extends JobService {
    private static final String logTag = LogUtils.connectTag(OnePointService.class);

    public static void scheduleOnePoint() {
        TrustedTimeUtils trustedTimeUtils = TrustedTimeUtils.getInstance();
        // Both the target time and the delay use trusted time, so a changed device clock does not
        // shift the computed delay.
        long now = trustedTimeUtils.getTrustedTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(now);
        // Moving the calendar forward a day before calling DateUtils.getOnePointOfDay targets
        // tomorrow's point, so the delay stays positive even if today's point has not yet passed.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long delay = DateUtils.getOnePointOfDay(calendar.getTimeInMillis()) - now;
        Context context = VirtualSimApp.getInstance();
        ComponentName componentName = new ComponentName(context, OnePointService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(VirtualSimConstants.JOB_ID_ONE_POINT, componentName)
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay + 30_000L)
                .build();
        int result = jobScheduler.schedule(jobInfo);
        Log.i(logTag, "set OnePointService schedule result:" + result);
    }

    public static void cancelOnePoint() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(VirtualSimConstants.JOB_ID_ONE_POINT);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent("com.miui.mimobile.action.ACTION_ONE_POINT");
        MmSimReceiver.restrictToOwnPackage(intent);
        // The FROM extra tells receivers this broadcast was triggered by the job rather than
        // another sender.
        intent.putExtra("com.miui.mimobile.extra.FROM", "JOB_SERVICE");
        getApplicationContext().sendBroadcast(intent);
        // Sending the broadcast is the whole job, so it reports completion immediately.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

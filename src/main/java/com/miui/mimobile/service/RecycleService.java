/*
 * Schedules a job that checks whether the virtual SIM was used recently and then either starts
 * recycling it or asks for it to be recovered. scheduleRecycle aims at 03:00 tomorrow, or at the
 * whole hour eight hours from now. onStartJob calls startRecycle and finishes when there is
 * traffic since the start of yesterday, or when the SIM was enabled today. Otherwise, including
 * when there is no IMSI, it calls recoverSim and keeps the job open for 60 seconds. The static
 * pendingParams links onStartJob to the delayed finishJob that closes the job.
 */
package com.miui.mimobile.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.mimobile.control.MmRecycleMgr;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.LogUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.Calendar;

public class RecycleService extends JobService {

    private static final String logTag = LogUtils.connectTag(RecycleService.class);

    /**
     * Holds the parameters of the job kept open after recoverSim, until finishJob releases them. A
     * new start overwrites the value.
     */
    private static JobParameters pendingParams = null;

    public static void scheduleRecycle(boolean isCurrentDay) {
        TrustedTimeUtils trustedTimeUtils = TrustedTimeUtils.getInstance();
        long now = trustedTimeUtils.getTrustedTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Example: trusted time 14:25 with isCurrentDay gives tomorrow 03:00:00.000, a delay of 12
        // h 35 min. Without it, 14:25 plus 8 h is 22:25, and the minute reset brings it to 22:00,
        // a 7 h 35 min delay. The default Calendar time zone is used.
        if (isCurrentDay) {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 8);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long delay = calendar.getTimeInMillis() - now;
        Context context = VirtualSimApp.getInstance();
        ComponentName componentName = new ComponentName(context, RecycleService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(VirtualSimConstants.JOB_ID_RECYCLE, componentName)
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay + 30_000L)
                .build();
        int result = jobScheduler.schedule(jobInfo);
        Log.i(logTag, "set RecycleService schedule result:" + result);
    }

    public static void cancelRecycle() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(VirtualSimConstants.JOB_ID_RECYCLE);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String imsi = MmSimManager.getInstance().getImsi();
        if (TextUtils.isEmpty(imsi)) {
            // The field must be set before finishAfterDelay, which posts the finish only when
            // pendingParams is non-null.
            pendingParams = jobParameters;
            MmRecycleMgr.getInstance().recoverSim(false);
            finishAfterDelay(60 * 1000);
            // Returning true keeps the job active until finishJob calls jobFinished 60 seconds
            // later.
            return true;
        }
        TrustedTimeUtils trustedTimeUtils = TrustedTimeUtils.getInstance();
        long now = trustedTimeUtils.getTrustedTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Stepping back a day makes the window run from the start of yesterday, as
        // DateUtils.getStartOfDay computes it, up to now. This covers yesterday and today so far.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long trafficBetween = DataStatisticMgr.getTrafficBetween(imsi, DateUtils.getStartOfDay(calendar.getTimeInMillis()), now);
        if (trafficBetween > 0) {
            MmRecycleMgr.getInstance().startRecycle(true);
            return false;
        }
        // A SIM enabled today is recycled even without traffic in the window.
        if (DateUtils.isSameDay(now, MmSimManager.getInstance().getEnableTime())) {
            MmRecycleMgr.getInstance().startRecycle(true);
            return false;
        }
        pendingParams = jobParameters;
        MmRecycleMgr.getInstance().recoverSim(false);
        finishAfterDelay(60 * 1000);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to retry a job it stops early.
        return false;
    }

    private void finishAfterDelay(int milliseconds) {
        if (pendingParams != null) {
            // The method reference is bound to this service instance, so the finish is delivered
            // to the service that started the job.
            ThreadUtils.postDelayed(this::finishJob, milliseconds);
        }
    }

    private void finishJob() {
        if (pendingParams != null) {
            // Passing false means no reschedule. Clearing the field afterwards keeps a later call
            // from finishing the same parameters twice.
            jobFinished(pendingParams, false);
            pendingParams = null;
        }
    }
}

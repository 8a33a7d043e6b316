/*
 * Keeps a persisted periodic job that, each time it runs, broadcasts a start action to
 * QueryNetworkReceiver. schedule registers the job only when no pending job with the same id
 * exists, and cancel removes it by that id. The JobScheduler then calls onStartJob on its own
 * timetable whenever any network is available.
 */
package com.miui.virtualsim.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.receiver.QueryNetworkReceiver;

import java.util.List;

public class LocationJobService extends JobService {
    private static String TAG = "VS-LocationJobService";

    // 固定的 JobID和调度周期，避免重复调度
    private static final int JOB_ID_VSIM_LOCATION = 3;
    /**
     * 60 * 60 * 2 * 1000 = 7,200,000 ms, which gives a two-hour period.
     */
    private static final long JOB_INTERVAL_MS = 60 * 60 * 2 * 1000;

    public static void schedule() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Scheduling again with the same id would replace the pending job and restart its period,
        // so an existing job is left as it is.
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        for (JobInfo jobInfo : jobs) {
            if (JOB_ID_VSIM_LOCATION == jobInfo.getId()) {
                Log.i(TAG, "LocationJobService already registered");
                return;
            }
        }

        ComponentName serviceName = new ComponentName(context, LocationJobService.class);
        // JobScheduler returns RESULT_SUCCESS or RESULT_FAILURE, and the result is only logged.
        int result = jobScheduler.schedule(new JobInfo.Builder(JOB_ID_VSIM_LOCATION, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(JOB_INTERVAL_MS)
                .setPersisted(true)
                .build());
        Log.i(TAG, "set location jobService schedule result:" + result);
    }

    public static void cancel() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID_VSIM_LOCATION);
        Log.i(TAG, "cancel location jobService");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob, jobId: " + params.getJobId());

        Context context = VirtualSimApp.getInstance();
        Intent queryNetworkIntent =
                new Intent(context, QueryNetworkReceiver.class);
        queryNetworkIntent.setAction("com.miui.virtualsim.query.network.start.action");
        context.sendBroadcast(queryNetworkIntent);
        // Sending the broadcast is the whole job, so returning false tells the scheduler the work
        // is already finished and that no jobFinished call will follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // No background work is left to interrupt, so false asks the scheduler not to retry.
        return false;
    }
}

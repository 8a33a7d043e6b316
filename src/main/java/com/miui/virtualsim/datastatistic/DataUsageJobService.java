/*
 * Registers a periodic JobScheduler job and handles each run of it. On each run the job cancels
 * itself when no virtual SIM ICCID is stored. Otherwise it broadcasts a CHECK_DATA_USAGE intent,
 * but only when NetworkUtils2 says usage should be checked. scheduleDataUsageJob registers the job
 * only if no pending job has JOB_ID, and cancelDataUsageJob removes it by that same id. Both
 * static methods take their context from VirtualSimApp.getInstance(), and onStartJob finishes its
 * work synchronously.
 */
package com.miui.virtualsim.datastatistic;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.List;

public class DataUsageJobService extends JobService {
    /**
     * One minute (1000 * 60 = 60000 ms); JobScheduler enforces its own minimum period, so runs can
     * be spaced further apart than this.
     */
    private static final long INTERVAL_MILLIS = 1000 * 60;
    /**
     * Scheduling, the pending-job lookup and cancellation all match by this id alone, so no other
     * job in the app may use it.
     */
    public static final int JOB_ID = 10000;
    private static String TAG = "VS-DataUsageJobService";

    public static void scheduleDataUsageJob() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 查询当前任务
        boolean needDataUsageJob = false;
        // Scheduling again with an existing id would replace the pending job and restart its
        // period, so the early return below keeps a registered job untouched.
        List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
        for (JobInfo job : pendingJobs) {
            int jobId = job.getId();
            if (JOB_ID == jobId) {
                needDataUsageJob = true;
                break;
            }
        }
        if(needDataUsageJob) {
            Log.i(TAG, "DataUsageJobService already registered");
            return;
        }
        ComponentName componentName = new ComponentName(context, DataUsageJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        builder.setPeriodic(INTERVAL_MILLIS);
        // The job runs only while a cellular network is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_CELLULAR);
        JobInfo jobInfo = builder.build();
        // The result is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE and is only logged; a
        // failure is not retried here.
        int result = scheduler.schedule(jobInfo);
        Log.i(TAG,"set DataUsage jobService schedule result:"+result);
    }

    public static void cancelDataUsageJob() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
        if (AppConstants.DEBUG) {
            Log.i(TAG,"cancel DataUsage jobService");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob, jobId: " + params.getJobId());
        String iccid = MiuiSettings.VirtualSim.getVirtualSimIccId(this);
        // A null or empty ICCID means no virtual SIM is configured, so the job removes itself
        // instead of waking every period for nothing.
        if (TextUtils.isEmpty(iccid)) {
            cancelDataUsageJob();
        } else if (NetworkUtils2.shouldCheckDataUsage()) {
            Intent intent = new Intent("com.miui.virtualsim.action.CHECK_DATA_USAGE");
            VirtualSimApp.getInstance().sendBroadcast(intent);
        }
        // False tells the system this run is already complete; no work continues on another
        // thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule an interrupted run; the periodic schedule itself
        // stays in place.
        return false;
    }
}

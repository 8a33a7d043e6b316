/*
 * Schedules and runs the log upload. schedule registers job id 8 with a minimum delay of ten
 * seconds and a requirement for any network. onStartJob gives LogUtil success and error callbacks
 * and returns true, so the job stays active until a callback calls jobFinished. An error asks for
 * a retry.
 */
package com.miui.common.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.miui.common.request.Request
import com.miui.virtualsim.utils.LogUtil
import org.json.JSONObject

/**
 * Job that runs the log upload through LogUtil once a network is available.
 */
class UploadLogService : JobService() {
    companion object {
        private val TAG = "VS-XF-" + UploadLogService::class.java.simpleName

        @JvmStatic
        fun schedule(context: Context) {
            val componentName = ComponentName(context, UploadLogService::class.java)

            val jobScheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler;
            // Job ids are shared across the app, so this id must differ from the other jobs here,
            // such as PrivacyService's 12. Otherwise scheduling one would replace the other.
            val jobId = 8;
            val result = jobScheduler.schedule(
                JobInfo.Builder(jobId, componentName)
                    .setMinimumLatency(10 * 1000)//10s
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build()
            )
            Log.i(TAG, "schedule result:$result")
        }

    }

    override fun onStartJob(params: JobParameters): Boolean {
        LogUtil.uploadLog(object : Request.SuccessListener {
            override fun onSuccess(response: JSONObject) {
                jobFinished(params, false)
            }
        }, object : Request.ErrorListener {
            override fun onError(errorCode: Int, message: String?) {
                jobFinished(params, true);
            }

        })
        return true
    }

    /**
     * Returning false means a job stopped by the system, for example after losing network, is not
     * rescheduled.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }


}

/*
 * schedule packs one status report into job extras: imsi, status, success as result 1 or 0, type,
 * extraData, and the target url. It then schedules a job that needs any network. onStartJob reads
 * the extras back, checks the network again, posts them as string parameters and finishes the job.
 */
package com.miui.common.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.miui.mimobile.utils.MmReqUrls
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.network.CustomRequestMgr
import com.miui.virtualsim.network.EventRequestMgr
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.NetworkUtils2
import com.miui.virtualsim.utils.VirtualSimConstants

/**
 * Job that reports a virtual SIM's enable (status 1) or disable (status 0) to the server once a
 * network is available. A Mi SIM reports to the Mi Mobile server, a roaming SIM to the bill server.
 */
class UploadStatusService : JobService() {
    companion object {
        private val TAG = "VS-" + UploadStatusService::class.java.simpleName

        @JvmStatic
        fun schedule(imsi: String?, status: Int, success: Boolean, type: Int, extraData: String?) {
            val context = VirtualSimApp.getInstance()
            // The SIM kind is decided at schedule time, so both url and job id follow it even if
            // the kind changes before the job runs.
            val misim = CommonUtil.isEnableFromMiSim()
            val extras = PersistableBundle()
            // Null imsi or extraData are sent as empty strings.
            extras.putString("imsi", imsi ?: "")
            extras.putInt("status", status)
            extras.putInt("result", if (success) 1 else 0)
            extras.putInt("type", type)
            extras.putString("extraData", extraData ?: "")
            extras.putString("url", if (misim) MmReqUrls.UPLOAD_STATUS_URL else VirtualSimConstants.UPLOAD_STATUS)
            // One job id per SIM kind: a new report replaces a still-pending one of the same kind.
            val jobId = if (misim) VirtualSimConstants.JOB_ID_MISIM_UPLOAD_STATUS else VirtualSimConstants.JOB_ID_MIROAM_UPLOAD_STATUS
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // The result is RESULT_SUCCESS or RESULT_FAILURE and is only logged.
            val result = jobScheduler.schedule(
                JobInfo.Builder(jobId, ComponentName(context, UploadStatusService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build()
            )
            Log.i(TAG, "schedule UploadStatusService(jobId=$jobId): $result")
        }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        // Without a url there is nothing to send; returning false ends the job without retry.
        val url = extras.getString("url") ?: return false
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            // Finishing with needsReschedule true asks the scheduler to run the job again later
            // under its backoff policy.
            jobFinished(params, true)
            return true
        }
        EventRequestMgr.postSecure(url, object : CustomRequestMgr.ParamsListener {
            // Int extras are sent as decimal text: status 1 becomes "1".
            override fun getParams(): Map<String, String> = mapOf(
                "imsi" to (extras.getString("imsi") ?: ""),
                "status" to extras.getInt("status").toString(),
                "result" to extras.getInt("result").toString(),
                "type" to extras.getInt("type").toString(),
                "extraData" to (extras.getString("extraData") ?: ""))
        })
        // The job finishes right after the post starts, without waiting for the reply, so a failed
        // post is not retried by this job.
        jobFinished(params, false)
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // true asks the scheduler to reschedule a job stopped before it finished.
        return true
    }
}

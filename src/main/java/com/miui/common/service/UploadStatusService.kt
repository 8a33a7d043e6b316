package com.miui.common.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.miui.common.request.Request
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestHelper
import com.miui.virtualsim.base.VirtualSimApp
import org.json.JSONObject

/**
 * Job that reports a change of the virtual SIM's state to the server once a network is available:
 * which SIM (imsi), enabled (status 1) or disabled (status 0), whether that worked, the enable or
 * disable type and the extra status data.
 */
class UploadStatusService : JobService() {
    companion object {
        private val TAG = UploadStatusService::class.java.simpleName

        @JvmStatic
        fun schedule(imsi: String?, status: Int, success: Boolean, type: Int, extraData: String?) {
            val context = VirtualSimApp.getInstance()
            val extras = PersistableBundle()
            extras.putString("imsi", imsi)
            extras.putInt("status", status)
            extras.putBoolean("success", success)
            extras.putInt("type", type)
            extras.putString("extraData", extraData)
            // One job id per status: a newer report of the same status replaces a pending one,
            // while a pending enable report and a disable report both go out.
            val jobId = 20 + status
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val result = jobScheduler.schedule(
                JobInfo.Builder(jobId, ComponentName(context, UploadStatusService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build()
            )
            Log.i(TAG, "schedule UploadStatusService(jobId=$jobId): $result")
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val extras = params?.extras ?: return false
        val imsi = extras.getString("imsi") ?: ""
        // Without a SIM there is nothing to report, so the job ends without a retry.
        if (imsi.isEmpty()) return false
        XFRequestHelper.send(
            1,
            XFConstant.URL.uploadStatusUrl,
            true,
            object : Request.SuccessListener {
                override fun onSuccess(response: JSONObject) {
                    jobFinished(params, false)
                }
            },
            object : Request.ErrorListener {
                override fun onError(errorCode: Int, message: String?) {
                    // The scheduler retries the report with its backoff.
                    jobFinished(params, true)
                }
            },
            object : Request.ParamsListener {
                override fun getParams(): Map<String?, String?> = mapOf(
                    "imsi" to imsi,
                    "status" to extras.getInt("status").toString(),
                    "success" to extras.getBoolean("success").toString(),
                    "type" to extras.getInt("type").toString(),
                    "extraData" to (extras.getString("extraData") ?: "")
                )
            })
        // The job stays open until a callback calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // A report stopped by the system is run again.
        return true
    }
}

/*
 * Reports the stored data-flow switch list to a server from a background job that needs some
 * network connection. schedule queues the job under a fixed id with optional extras. onStartJob
 * sends the list only when an accountId extra is present. The request is asynchronous, so the job
 * signals completion from its callbacks: success clears the stored list without rescheduling, and
 * failure asks the system to retry.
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
import com.android.volley.Request.Method
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.util.XFPreferenceUtil
import com.miui.virtualsim.utils.VirtualSimConstants
import org.json.JSONObject

class ReportDataSwtichService : JobService() {
    companion object {
        private val TAG = PrivacyService::class.java.simpleName

        /**
         * Scheduling again with the same job id replaces a pending job rather than adding a second
         * one. The logged value is the JobScheduler result code.
         */
        @JvmStatic
        @JvmOverloads
        fun schedule(context: Context, extras: PersistableBundle = PersistableBundle()) {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
                JobInfo.Builder(
                    VirtualSimConstants.JOB_ID_REPORT_DATA_SWITCH, ComponentName(
                        context, ReportDataSwtichService::class.java
                    )
                ).setRequiredNetworkType(
                    JobInfo.NETWORK_TYPE_ANY
                ).setExtras(extras).build()
            ).also { Log.i(TAG, "schedule ReportDataSwtichService(jobId=${VirtualSimConstants.JOB_ID_REPORT_DATA_SWITCH}): $it") }
        }
    }
    override fun onStartJob(parameters: JobParameters?): Boolean {
        Log.d(TAG, "onStartJob: ")
        // A missing or empty accountId ends the job immediately, with no request and no retry.
        val accountId = parameters?.extras?.getString("accountId") ?: ""
        if (accountId.isEmpty()) {
            return false
        }
        XFRequestMgr.request(Method.POST,
            XFConstant.URL.REPORT_DATA_FLOW_SWITCH,
            true, { _: JSONObject ->
                jobFinished(parameters, false)
                XFPreferenceUtil.remove("accountInfo.data.switch.list")
            }, { _: Int, _: String ->
                jobFinished(parameters, true)
            }) {
                hashMapOf("DataFlowSwitchList" to XFPreferenceUtil.getDataSwitchList())
            }
        // Returning true keeps the job alive until one of the request callbacks calls jobFinished.
        return true
    }

    /**
     * Returning true asks for a reschedule if the system stops the job before the request
     * finishes.
     */
    override fun onStopJob(parameters: JobParameters?): Boolean {
        return true
    }
}

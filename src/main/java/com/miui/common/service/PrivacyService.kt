/*
 * Reports, with a job, that an account has agreed to the privacy policy, sending the request once
 * any network is available. schedule stores the account id and a type in the job extras under
 * fixed job id 12, so a new call replaces a pending job with that id. onStartJob reads the extras
 * back and picks one of two request paths by type. TYPE_MIROAM waits for the request callbacks
 * before finishing and asks for a reschedule on error. TYPE_MISIM finishes right after posting and
 * reschedules only when no network is detected.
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
import com.miui.common.request.Request
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestHelper
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.network.CustomRequestMgr
import com.miui.virtualsim.network.EventRequestMgr
import com.miui.virtualsim.utils.AppConstants
import com.miui.virtualsim.utils.NetworkUtils2
import org.json.JSONObject

class PrivacyService : JobService() {
    companion object {
        private val TAG = PrivacyService::class.java.simpleName
        const val TYPE_MIROAM = 1
        const val TYPE_MISIM = 2

        /**
         * JvmOverloads gives Java callers versions without type and extras. A bundle passed in by
         * the caller is modified in place with both keys.
         */
        @JvmStatic
        @kotlin.jvm.JvmOverloads
        fun schedule(context: Context, accountId: String, type: Int = TYPE_MIROAM, extras: PersistableBundle = PersistableBundle()) {
            val jobScheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler;
            extras.putString("accountId", accountId)
            extras.putInt("type", type)
            val jobId: Int = 12;
            val result = jobScheduler.schedule(
                JobInfo.Builder(jobId, ComponentName(context, PrivacyService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build()
            )
            Log.i(TAG, "schedule PrivacyService(jobId=$jobId): $result")
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "onStartJob: ")
        // If params or extras are missing, the account id becomes empty and the job ends at once
        // below.
        val accountId = params?.extras?.getString("accountId") ?: ""
        val type = params?.extras?.getInt("type", TYPE_MIROAM) ?: TYPE_MIROAM
        // Returning false tells JobScheduler the work is already done, so jobFinished is not
        // needed on this path.
        if (accountId.isEmpty()) return false
        if (type == TYPE_MIROAM) {
            XFRequestHelper.send(
                Method.POST,
                XFConstant.URL.agreePrivacyPolicyUrl,
                true,
                object : Request.SuccessListener {
                    override fun onSuccess(response: JSONObject) {
                        jobFinished(params, false);
                    }
                },
                object : Request.ErrorListener {
                    override fun onError(errorCode: Int, message: String?) {
                        // Passing true asks JobScheduler to run the job again later with backoff.
                        jobFinished(params, true);
                    }

                },
                object : Request.ParamsListener {
                    override fun getParams(): Map<String?, String?> =
                        mapOf("accountId" to accountId)
                })
        } else if (type == TYPE_MISIM) {
            if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
                EventRequestMgr.postSecure(
                    AppConstants.agreePrivacyPolicyUrl,
                    object : CustomRequestMgr.ParamsListener {
                        override fun getParams(): Map<String, String?> =
                            mapOf("accountId" to accountId)
                    })
                // The job is finished without waiting for the outcome of postSecure, so a failed
                // post is not retried.
                jobFinished(params, false)
            } else {
                jobFinished(params, true)
            }
        }
        // Returning true keeps the job active until one of the jobFinished calls above.
        return true;
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Returning true asks for a reschedule if the system stops the job before it finishes.
        return true;
    }

}

/*
 * Refreshes one account subscription as a WorkManager background job, finding it by the id in the
 * input data. The worker thread then waits on a shared lock until the refresh's success or error
 * callback signals it.
 */
package com.miui.flow.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.common.request.Request
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo

class XFRefreshAccountSubInfoWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val lock = Object()
    /**
     * Set under the lock, so a callback that fires before the wait begins is not lost, and the
     * wait is then skipped.
     */
    private var done = false

    override fun doWork(): ListenableWorker.Result {
        val submmid = inputData.getString("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        val subInfo: XFAccountSubInfo? = XFAccountMgr.getInstance().findSubInfo(submmid)
        if (subInfo != null) {
            XFAccountMgr.getInstance().refreshSubInfo(subInfo.subMmId, subInfo.productInfo.productId, Request.SuccessListener {
                notifyObject()
            }, Request.ErrorListener { _, _ ->
                notifyObject()
            })
        }
        lockObject()
        // Returns success whether the refresh answered, failed or timed out.
        return ListenableWorker.Result.success()
    }

    // Blocks until the refresh request answers or five minutes pass.
    private fun lockObject() {
        synchronized(lock) {
            try {
                if (!done) lock.wait(5 * 60 * 1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyObject() {
        synchronized(lock) {
            done = true
            lock.notify()
        }
    }

}

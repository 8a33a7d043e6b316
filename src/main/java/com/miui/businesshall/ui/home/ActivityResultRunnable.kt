package com.miui.businesshall.ui.home

import android.content.Intent
import android.provider.ContactsContract
import com.miui.businesshall.util.PhoneNumberNormalizer
import com.miui.common.thread.ThreadUtils
import com.miui.mimobile.utils.Logger

/**
 * Reads the number of the contact picked for the home page (off the main thread) and puts it in
 * the page's number field, where it is checked and its products fetched like a typed number.
 */
class ActivityResultRunnable(private val activity: HomeActivity, private val data: Intent?) : Runnable {
    override fun run() {
        val uri = data?.data ?: return
        var number: String? = null
        try {
            activity.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)?.use {
                if (it.moveToFirst()) {
                    number = it.getString(0)
                }
            }
        } catch (e: Exception) {
            Logger.error(HomeActivity.TAG, "read picked contact", e)
        }
        val picked = PhoneNumberNormalizer.normalize(number)
        if (picked.isEmpty()) {
            return
        }
        ThreadUtils.runOnMainThread(Runnable {
            if (!activity.isFinishing) {
                activity.setPhoneText(PhoneNumberNormalizer.formatForDisplay(picked), false)
            }
        })
    }
}

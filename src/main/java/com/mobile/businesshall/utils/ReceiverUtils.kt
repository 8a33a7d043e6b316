package com.mobile.businesshall.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Registers broadcast receivers the way the running Android release requires.
 */
class ReceiverUtils {
    companion object {

        /**
         * The filters carry the app's own actions beside the system's, so the receiver takes no
         * broadcast from other apps: from Android 13 (T) it is not exported, and before that only
         * senders holding the app's signature permission reach it.
         */
        @JvmStatic
        fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter, context.packageName + ".permission.INTERNAL_BROADCAST", null)
            }
        }
    }
}

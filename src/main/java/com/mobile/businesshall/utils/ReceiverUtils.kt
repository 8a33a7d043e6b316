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
         * The filters carry actions that other apps send, so from Android 13 (T) the receiver is
         * registered as exported; earlier releases take no flag.
         */
        @JvmStatic
        fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }
}

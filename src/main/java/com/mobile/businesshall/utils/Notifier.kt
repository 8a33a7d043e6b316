package com.mobile.businesshall.utils

/**
 * Holds the latest multi-SIM promote notice: its text and the intent URI to open. Both are kept in
 * the hall's preferences so they survive the process; null removes a value.
 */
object Notifier {
    private const val KEY_MESSAGE = "bh_misim_promote_message"
    private const val KEY_INTENT_URI = "bh_misim_promote_intent_uri"

    fun setMessage(message: String?) {
        PreferenceUtils.put(KEY_MESSAGE, message)
    }

    fun setIntentUri(intentUri: String?) {
        PreferenceUtils.put(KEY_INTENT_URI, intentUri)
    }
}

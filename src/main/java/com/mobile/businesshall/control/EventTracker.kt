package com.mobile.businesshall.control

import android.content.Context
import android.util.Log
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.utils.BHSettings
import com.mobile.businesshall.utils.NetworkConfig
import com.mobile.businesshall.utils.PreferenceUtils
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import org.json.JSONObject
import java.util.UUID

/**
 * The hall's usage statistics. Events are collected in memory while the hall is used and sent
 * through OneTrack on flush(), which BaseActivity calls when the last hall page stops. Nothing is
 * collected before the user agreed to the privacy terms and allowed uploads.
 */
object EventTracker {
    private const val TAG = "BH-EventTracker"
    private const val KEY_DISTINCT_ID = "bh_distinct_id"

    private val pending = ArrayList<Pair<String, Map<String, Any>>>()
    private var oneTrack: OneTrack? = null

    /**
     * Null values are left out. Every event also carries the distinct id and the hall's channel.
     */
    @JvmStatic
    fun track(event: String, params: Map<String, Any?>) {
        if (!isTrackingEnabled(ModuleApplication.getApplicationContext())) {
            return
        }
        val map = HashMap<String, Any>()
        map["distinctId"] = getDistinctId()
        map["channel"] = BusinessConstant.TrackKey.TRACK_CHANNEL
        for ((key, value) in params) {
            if (value != null) {
                map[key] = value
            }
        }
        if (ControlConfig.isDebug()) {
            Log.d(TAG, "track: $event $map")
        }
        synchronized(pending) {
            pending.add(Pair(event, map))
        }
    }

    /**
     * Each top-level key of the JSON object becomes one parameter.
     */
    @JvmStatic
    fun track(event: String, params: JSONObject) {
        val map = HashMap<String, Any?>()
        val keys = params.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = params.opt(key)
        }
        track(event, map)
    }

    /**
     * Sends the collected events on a background thread and empties the queue.
     */
    @JvmStatic
    fun flush() {
        val events = synchronized(pending) {
            val copy = ArrayList(pending)
            pending.clear()
            copy
        }
        if (events.isEmpty()) {
            return
        }
        ThreadHelper.runInBackground {
            val tracker = getOneTrack()
            for ((event, params) in events) {
                tracker.track(event, params)
            }
        }
    }

    /**
     * A random id for this installation, made on first use and kept in the hall's preferences.
     * It is cleared with the other hall data when the privacy consent is withdrawn.
     */
    @JvmStatic
    @Synchronized
    fun getDistinctId(): String {
        var id = PreferenceUtils.get(KEY_DISTINCT_ID, "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            PreferenceUtils.put(KEY_DISTINCT_ID, id)
        }
        return id
    }

    /**
     * Only after the privacy terms are accepted and while uploads are allowed
     * (BHSettings.canUploadAndRecommend).
     */
    @JvmStatic
    fun isTrackingEnabled(context: Context): Boolean {
        return NetworkConfig.isPrivacyAccepted && BHSettings.canUploadAndRecommend
    }

    @Synchronized
    private fun getOneTrack(): OneTrack {
        return oneTrack ?: OneTrack.createInstance(
            ModuleApplication.getApplicationContext(),
            Configuration.Builder()
                .setAppId(BusinessConstant.TrackKey.TRACK_APP_KEY)
                .setChannel(BusinessConstant.TrackKey.TRACK_CHANNEL)
                .setMode(OneTrack.Mode.APP)
                .build()
        ).also { oneTrack = it }
    }
}

package com.miui.businesshall.util

import android.text.TextUtils
import com.google.gson.Gson
import com.miui.businesshall.base.Constant
import com.miui.businesshall.ui.home.PhoneNumberInfoCache
import com.miui.common.thread.ThreadUtils
import com.miui.common.utils.HintPrefs
import com.mobile.businesshall.bean.CacheData

/**
 * Looks up, off the main thread, the location and operator of the numbers the home page keeps
 * (saved tags and recent numbers), so its lists can show them without waiting.
 */
object HomeDataPrefetcher {

    @JvmStatic
    fun prefetch() {
        ThreadUtils.execute(Runnable {
            val json = HintPrefs.getString(Constant.PreferenceKey.cacheData, "")
            if (TextUtils.isEmpty(json)) {
                return@Runnable
            }
            val cache = try {
                Gson().fromJson(json, CacheData::class.java)
            } catch (e: Exception) {
                null
            } ?: return@Runnable
            val numbers = (cache.phoneNumberTags ?: arrayListOf()) + (cache.recentNumbers ?: arrayListOf())
            numbers.filter { !TextUtils.isEmpty(it) }.forEach { PhoneNumberInfoCache.getPhoneInfoByNumber(it) }
        })
    }
}

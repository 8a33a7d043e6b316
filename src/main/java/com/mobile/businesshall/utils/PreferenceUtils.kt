package com.mobile.businesshall.utils

import android.content.Context
import android.content.SharedPreferences
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant

/**
 * The business hall's own preference file. Values are written with apply(), so a get right after a
 * put already sees the new value while the file is written in the background.
 */
object PreferenceUtils {
    private const val PREF_NAME = "bh_preference"

    @Volatile
    private var preferences: SharedPreferences? = null

    /**
     * Opens the file for the module's application; called once from ModuleApplication.initialize.
     * Without it the file is opened on first use.
     */
    @JvmStatic
    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun prefs(): SharedPreferences {
        return preferences ?: ModuleApplication.getApplicationContext()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).also { preferences = it }
    }

    @JvmStatic
    fun get(key: String?, defaultValue: String): String = prefs().getString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun get(key: String?, defaultValue: Int): Int = prefs().getInt(key, defaultValue)

    @JvmStatic
    fun get(key: String?, defaultValue: Long): Long = prefs().getLong(key, defaultValue)

    @JvmStatic
    fun get(key: String?, defaultValue: Boolean): Boolean = prefs().getBoolean(key, defaultValue)

    @JvmStatic
    fun put(key: String?, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    @JvmStatic
    fun put(key: String?, value: Int) {
        prefs().edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun put(key: String?, value: Long) {
        prefs().edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun put(key: String?, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun clear() {
        prefs().edit().clear().apply()
    }

    /**
     * After the user has withdrawn the privacy consent, every business-hall key (the consent itself,
     * the cached SIM data and the per-number prefixed keys) is removed, so the hall starts again as
     * on first use.
     */
    @JvmStatic
    fun setRevertPrivacyDone() {
        val keys = BusinessConstant.PreferenceKey.getAllKeys()
        val editor = prefs().edit()
        for (stored in prefs().all.keys) {
            if (keys.any { stored.startsWith(it) }) {
                editor.remove(stored)
            }
        }
        editor.apply()
    }
}

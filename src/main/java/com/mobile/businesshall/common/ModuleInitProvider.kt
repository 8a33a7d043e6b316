/*
 * Initializes the module when the process creates this provider, and offers a call()-based bridge
 * that lets other components save, read and clear values held by PreferenceUtils. onCreate fills
 * an AppInfoHolder with the application and package name and hands it to ModuleInitializer; if
 * that throws, it records the failure in ControlConfig. call() dispatches on the method name. For
 * save and get requests, the "type" extra picks which typed PreferenceUtils overload runs. The
 * URI-based CRUD methods are stubs, so no data is served through query or insert.
 */
package com.mobile.businesshall.common

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.utils.PreferenceUtils

/**
 * 用于在APP启动前就初始化一些资源
 */
class ModuleInitProvider : ContentProvider() {

    /**
     * Method names accepted by call(); any other name falls through to the base
     * ContentProvider.call.
     */
    companion object {
        const val SAVE_METHOD = "saveSharedPreference"
        const val GET_METHOD = "getSharedPreference"
        const val CLEAR_METHOD = "clearSharedPreference"
    }

    /**
     * A null context makes the cast to Application throw, which the catch handles like any other
     * init failure; true is returned in both branches.
     */
    override fun onCreate(): Boolean {
        try {
            val appInfoHolder = AppInfoHolder()
            appInfoHolder.application = context?.applicationContext as Application
            appInfoHolder.packageName = context?.packageName
            ModuleInitializer.initialize(appInfoHolder)
        } catch (e: Exception) {
            ControlConfig.setInitSuccess(false)
        }
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        when(method){
            SAVE_METHOD -> {
                val type = extras?.getString("type")
                val key = extras?.getString("key")
                // A missing or unknown type stores nothing and still returns null. The extras!!
                // calls cannot fail here, because a non-null type could only have been read from
                // non-null extras.
                when(type){
                    "String" -> PreferenceUtils.put(key, extras!!.getString("value", ""))
                    "Int" -> PreferenceUtils.put(key, extras!!.getInt("value", -1))
                    "Long" -> PreferenceUtils.put(key, extras!!.getLong("value", 0))
                    "Boolean" -> PreferenceUtils.put(key, extras!!.getBoolean("value", false))
                }
                return null
            }

            // After clearing, this branch returns no Bundle of its own and reaches super.call
            // below.
            CLEAR_METHOD -> PreferenceUtils.clear()

            GET_METHOD -> {
                val type = extras?.getString("type")
                val key = extras?.getString("key")
                // The caller's "default" extra is passed to PreferenceUtils.get and falls back to
                // "", -1, 0L or false when absent. For example, type "Int" with key "k" and no
                // default calls get("k", -1) and returns a Bundle whose "value" is that Int.
                when(type){
                    "String" -> {
                        val defaultValue = extras!!.getString("default", "")
                        return Bundle().apply {
                            putString("value", PreferenceUtils.get(key, defaultValue))
                        }
                    }
                    "Int" -> {
                        val defaultValue = extras!!.getInt("default", -1)
                        return Bundle().apply {
                            putInt("value", PreferenceUtils.get(key, defaultValue))
                        }
                    }
                    "Long" -> {
                        val defaultValue = extras!!.getLong("default", 0)
                        return Bundle().apply {
                            putLong("value", PreferenceUtils.get(key, defaultValue))
                        }
                    }
                    "Boolean" -> {
                        val defaultValue = extras!!.getBoolean("default", false)
                        return Bundle().apply {
                            putBoolean("value", PreferenceUtils.get(key, defaultValue))
                        }
                    }
                }
            }
        }
        // Reached by CLEAR, by GET with a missing or unknown type, and by unrecognised method
        // names.
        return super.call(method, arg, extras)
    }

    /**
     * The provider exists for its onCreate side effect and call(), so every URI operation returns
     * null or 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

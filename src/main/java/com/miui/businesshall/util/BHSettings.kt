package com.miui.businesshall.util

import android.text.TextUtils
import com.miui.mimobile.utils.LogUtils
import com.miui.virtualsim.base.VirtualSimApp
import java.util.UUID
import miui.os.Build
import miuix.provider.ExtraSettings

/**
 * @Description: 业务设置
 */
object BHSettings {
    val TAG: String = LogUtils.getDataTag("BHSettings")

    interface SettingConstants {
        companion object {
            /** 是否为预览版  */
            const val IS_PREVIEW = "bh_is_preview"

            /** 标记一个用户唯一id  */
            const val PRIVACY_UUID = "bh_privacy_uuid"

            /** 是否开启个性化推荐  */
            const val OPEN_PERSONALIZED_RECOMMENDATION = "bh_open_recommendation"
        }
    }

    fun getString(key: String?, defaultValue: String?): String =
        ExtraSettings.Secure.getString(VirtualSimApp.getInstance().contentResolver, key, defaultValue)

    fun setString(key: String?, value: String?) {
        ExtraSettings.Secure.putString(VirtualSimApp.getInstance().contentResolver, key, value)
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean =
        ExtraSettings.Secure.getBoolean(VirtualSimApp.getInstance().contentResolver, key, defaultValue)

    fun setBoolean(key: String?, value: Boolean) {
        ExtraSettings.Secure.putBoolean(VirtualSimApp.getInstance().contentResolver, key, value)
    }

    fun getLong(key: String?, defaultValue: Long): Long =
        ExtraSettings.Secure.getLong(VirtualSimApp.getInstance().contentResolver, key, defaultValue)

    fun getInt(key: String?, defaultValue: Int): Int =
        ExtraSettings.Secure.getInt(VirtualSimApp.getInstance().contentResolver, key, defaultValue)


    /**
     * The stored flag only counts when canSwitchPreviewVersion() is true; on other builds this
     * returns false even after setPreview(true).
     */
    fun isPreview(): Boolean {
        if (canSwitchPreviewVersion()) {
            return getBoolean(SettingConstants.IS_PREVIEW, false)
        }
        return false
    }

    fun setPreview(isPreview: Boolean) {
        setBoolean(SettingConstants.IS_PREVIEW, isPreview)
    }

    /**
     * An empty or missing value produces a random UUID, which is saved so later calls return the
     * same id.
     */
    fun getUuid(): String? {
        var uuid: String? = getString(SettingConstants.PRIVACY_UUID, "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            setUuid(uuid)
        }
        return uuid
    }

    fun setUuid(uuid: String?) {
        setString(SettingConstants.PRIVACY_UUID, uuid)
    }


    /**
     * && binds tighter than ||, so the null check guards only the INCREMENTAL tests. Alpha or
     * development builds qualify without them.
     */
    private fun canSwitchPreviewVersion(): Boolean {
        return (Build.IS_ALPHA_BUILD || Build.IS_DEVELOPMENT_VERSION || (android.os.Build.VERSION.INCREMENTAL != null) && (android.os.Build.VERSION.INCREMENTAL.contains(
            "-internal"
        ) || android.os.Build.VERSION.INCREMENTAL.contains(
            "_internal"
        )))
    }
}

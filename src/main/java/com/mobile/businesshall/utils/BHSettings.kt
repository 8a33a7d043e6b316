/*
 * Reads and writes this module's flags and identifiers as ExtraSettings.Secure entries, always
 * through the application context's ContentResolver from ModuleApplication. The typed get and set
 * helpers are thin wrappers, and the properties below build on them. isStaging and isPreview are
 * only honoured on builds where canSwitchPreviewVersion is true, and isPreview is also forced off
 * while staging is on. uuid is created and stored on its first read. The setters write the raw
 * value whatever the build, so a stored flag can sit unused until the build type allows it.
 */
package com.mobile.businesshall.utils

import android.text.TextUtils
import com.mobile.businesshall.common.ModuleApplication
import miui.os.Build
import miuix.provider.ExtraSettings
import java.util.UUID

object BHSettings {

    interface SettingConstants {

        companion object {

            /**
             * These are the names under which the values are stored in the secure settings table;
             * renaming one leaves any value already saved under the old name unread.
             */
            const val stagingKey = "bh_is_staging"

            const val previewKey = "bh_is_preview"
            const val canUploadAndRecommendKey = "bh_can_upload_and_recommend"
            const val privacyUuidKey = "bh_privacy_uuid"
        }
    }

    const val TAG = "BHSettings"

    fun getString(key: String?, default: String?): String? {
        return ExtraSettings.Secure.getString(
            ModuleApplication.getApplicationContext().contentResolver, key, default
        )
    }

    fun setString(key: String?, value: String?) {
        ExtraSettings.Secure.putString(
            ModuleApplication.getApplicationContext().contentResolver, key,
            value
        )
    }

    fun getBoolean(key: String?, default: Boolean): Boolean {
        return ExtraSettings.Secure.getBoolean(
            ModuleApplication.getApplicationContext().contentResolver, key,
            default
        )
    }

    fun setBoolean(key: String?, value: Boolean) {
        ExtraSettings.Secure.putBoolean(
            ModuleApplication.getApplicationContext().contentResolver,
            key,
            value
        )
    }

    fun getLong(key: String?, default: Long): Long {
        return ExtraSettings.Secure.getLong(
            ModuleApplication.getApplicationContext().contentResolver, key,
            default
        )
    }

    fun getInt(key: String?, default: Int): Int {
        return ExtraSettings.Secure.getInt(
            ModuleApplication.getApplicationContext().contentResolver, key,
            default
        )
    }

    fun setInt(key: String?, value: Int) {
        ExtraSettings.Secure.putInt(
            ModuleApplication.getApplicationContext().contentResolver, key,
            value
        )
    }

    /**
     * 沙盒开关，默认为false
     */
    @JvmStatic
    var isStaging: Boolean
        get() {
            // On a stable release build the stored value is ignored and false is returned, even
            // after a setter stored true.
            if (canSwitchPreviewVersion()) {
                return BHSettings.getBoolean(SettingConstants.stagingKey, false)
            }
            return false
        }
        set(isStaging) {
            BHSettings.setBoolean(SettingConstants.stagingKey, isStaging)
        }

    /**
     * 预览版开关，默认为false
     */
    @JvmStatic
    var isPreview: Boolean
        get() = if (canSwitchPreviewVersion() && !this.isStaging) {
            // Staging takes precedence: with both flags stored as true on a non-stable build,
            // isStaging reads true and isPreview reads false.
            BHSettings.getBoolean(SettingConstants.previewKey, false)
        } else {
            false
        }
        set(isPreview) {
            BHSettings.setBoolean(SettingConstants.previewKey, isPreview)
        }

    /**
     * 是否可以切换预览版
     */
    fun canSwitchPreviewVersion(): Boolean {
        // True for alpha builds, development builds or any build not flagged stable; only a stable
        // build that is neither alpha nor development gives false.
        if (Build.IS_ALPHA_BUILD || Build.IS_DEVELOPMENT_VERSION || !Build.IS_STABLE_VERSION) {
            return true
        }
        return false
    }

    /**
     * 是否用户同意上传清单，默认为true
     */
    @JvmStatic
    var canUploadAndRecommend: Boolean
        get() {
            // A missing key reads as true, so upload and recommendation stay on until false is
            // stored.
            return BHSettings.getBoolean(SettingConstants.canUploadAndRecommendKey, true)
        }
        set(isCan) {
            BHSettings.setBoolean(SettingConstants.canUploadAndRecommendKey, isCan)

        }

    /**
     * 隐私条款uuid
     */
    @JvmStatic
    var uuid: String?
        get() {
            var uuid = BHSettings.getString(SettingConstants.privacyUuidKey, "")
            // A missing or empty entry gets a fresh random UUID that is written back, so later
            // reads return that same value; storing an empty string makes the next read generate a
            // new one.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString()
                BHSettings.setString(SettingConstants.privacyUuidKey, uuid)
            }
            return uuid
        }
        set(uuid) {
            BHSettings.setString(SettingConstants.privacyUuidKey, uuid)
        }

}

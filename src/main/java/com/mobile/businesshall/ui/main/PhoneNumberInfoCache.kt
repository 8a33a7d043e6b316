/*
 * Keeps one process-wide, concurrent map from phone number to PhoneNumberInfo, which holds a
 * contact name, an operator code and location-plus-operator text. The map is filled from two
 * sources: per-number parsing with a contacts lookup, and a bulk load of the contacts data table.
 * refreshPhoneNumberInfo rebuilds and overwrites an entry on every call, while getContactName
 * reads the map before it queries. registerObserver watches the contacts data URI so that each
 * change triggers a background reload, and the ContactUpdateObserver is then told on the main
 * thread. unregisterObserver detaches that watch, but the map keeps its entries until clearCache
 * or the next full load.
 */
package com.mobile.businesshall.ui.main

import android.Manifest
import android.database.ContentObserver
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.PhoneNumberInfo
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.StringUtils
import java.util.concurrent.ConcurrentHashMap
import miui.telephony.PhoneNumberUtils

object PhoneNumberInfoCache {
    private const val LOG_TAG = "BH-PhoneNumberInfoCache"

    /**
     * Both fields are set only by registerObserver and are cleared together by unregisterObserver.
     */
    private var contentObserver: ContentObserver? = null
    private var contactUpdateObserver: ContactUpdateObserver? = null

    /**
     * Keys differ by writer: loadContacts and the getContactName lookup use StringUtils.cleanPhone
     * keys, while refreshPhoneNumberInfo and updatePhoneNumberInfo use the number exactly as
     * passed.
     */
    private val phoneNumberInfoMap: ConcurrentHashMap<String, PhoneNumberInfo> =
        ConcurrentHashMap<String, PhoneNumberInfo>()

    /**
     * Uses parsing only and leaves the name unset. The operator text maps to one of four codes,
     * and any other operator leaves mnoCode empty.
     */
    fun buildPhoneNumberInfo(phoneNumber: String): PhoneNumberInfo {
        val phoneNumberInfo = PhoneNumberInfo()
        val parse = PhoneNumberUtils.PhoneNumber.parse(phoneNumber)
        val operator = parse.getOperator(ModuleApplication.getApplicationContext())
        var mnoCode = ""
        when (operator) {
            "\u7535\u4fe1" -> mnoCode = "CT"
            "\u79fb\u52a8" -> mnoCode = "CMCC"
            "\u8054\u901a" -> mnoCode = "CU"
            "\u5c0f\u7c73\u79fb\u52a8" -> mnoCode = "MIMOBILE"
        }
        phoneNumberInfo.mnoCode = mnoCode
        // The location and the operator are joined with no separator between them.
        phoneNumberInfo.locationAndOperation = parse.getLocation(ModuleApplication.getApplicationContext()) + operator
        return phoneNumberInfo
    }

    /**
     * Returns "" without READ_CONTACTS and the cached name when the cleaned key is present, which
     * may itself be null. Otherwise it returns the first matching display_name, or null when no
     * row matches or the query throws; that result is not written to the map.
     */
    fun getContactName(phoneNumber: String): String? {
        if (!PermissionUtil.hasPermission(
                ModuleApplication.getApplicationContext(),
                Manifest.permission.READ_CONTACTS
            )
        ) {
            return ""
        }
        var rsp: String? = ""
        val info = phoneNumberInfoMap.get(StringUtils.cleanPhone(phoneNumber))
        return if (info != null) info.name else run {
            var cursor: Cursor? = null
            try {
                val cleanNumber = StringUtils.cleanPhone(phoneNumber)
                val uri = ContactsContract.Data.CONTENT_URI
                val projection = arrayOf("display_name")
                val selection = "data4 IN (?,?,?,?)"
                // The data4 column is matched against four forms: the cleaned number, "+86 " plus
                // the cleaned number, the raw input, and "+86" plus the raw input.
                val selectionArgs = arrayOf(cleanNumber, "+86 $cleanNumber", phoneNumber, "+86$phoneNumber")
                cursor =
                    ModuleApplication.getApplicationContext().contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    rsp = cursor.getString(cursor.getColumnIndex("display_name"))
                    rsp
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "getContactName", e)
                null
            } finally {
                cursor?.close()
            }
        }
    }

    /**
     * Returns "" for null or empty input. Every other call re-parses the number, queries contacts
     * again and overwrites the cache entry through refreshPhoneNumberInfo.
     */
    fun getDisplayText(phoneNumber: String?): String {
        var rsp: String? = ""
        if (TextUtils.isEmpty(phoneNumber)) {
            return rsp!!
        }
        refreshPhoneNumberInfo(phoneNumber!!).let { info ->
            val sir = StringBuilder()
            sir.append(info.name
                ?: ModuleApplication.getApplicationContext().getString(R.string.bh_not_contact))
            if (!TextUtils.isEmpty(info.locationAndOperation)) {
                // A null name and "" are handled differently. With location "L", a null name gives
                // the not-contact text followed by "（L）", a name "" gives just "L", and a name "A"
                // gives "A（L）".
                if (info.name != "") sir.append('（')
                sir.append(info.locationAndOperation)
                if (info.name != "") sir.append('）')
            }
            return sir.toString()
        }
    }

    /** 获取号码对应的MnoCode */
    fun getMnoCode(phoneNumber: String?): String? {
        if (TextUtils.isEmpty(phoneNumber)) {
            return ""
        }
        return PhoneNumberInfoCache.refreshPhoneNumberInfo(phoneNumber!!).mnoCode
    }

    /**
     * Parses only and neither reads nor writes the cache. It returns one of the same four codes as
     * buildPhoneNumberInfo, or "" when the operator is unknown or null.
     */
    fun getOperatorCode(phoneNumber: String): String? {
        val operator = PhoneNumberUtils.PhoneNumber.parse(phoneNumber)?.getOperator(ModuleApplication.getApplicationContext())
        operator?.let {
            when(it) {
                "电信" -> return "CT"
                "移动" -> return "CMCC"
                "联通" -> return "CU"
                "小米移动" -> return "MIMOBILE"
            }
        }
        return ""
    }

    /**
     * Returns the live map itself, so anything a caller puts or removes changes the cache.
     */
    fun getPhoneNumberInfoMap(): ConcurrentHashMap<String, PhoneNumberInfo> {
        return phoneNumberInfoMap
    }

    /**
     * Always builds a fresh entry from parsing plus getContactName and replaces whatever is stored
     * under the raw number. The name may still come from a cleaned-key entry through
     * getContactName.
     */
    fun refreshPhoneNumberInfo(phoneNumber: String): PhoneNumberInfo {
        val backupInfo = phoneNumberInfoMap.get(phoneNumber)
        val info = buildPhoneNumberInfo(phoneNumber)
        val newInfo = PhoneNumberInfo(phoneNumber, getContactName(phoneNumber), info.mnoCode, info.locationAndOperation)
        phoneNumberInfoMap.put(phoneNumber, newInfo)
        return newInfo
    }

    /**
     * An existing entry is changed in place, and only for the non-null arguments. A missing entry
     * is created with the name falling back to a contacts lookup.
     */
    fun updatePhoneNumberInfo(
        phoneNumber: String,
        name: String?,
        mnoCode: String?,
        locationAndOperation: String?
    ) {
        var info = phoneNumberInfoMap.get(phoneNumber)
        if (info != null) {
            if (name != null) {
                info.name = name
            }
            if (mnoCode != null) {
                info.mnoCode = mnoCode
            }
            if (locationAndOperation != null) {
                info.locationAndOperation = locationAndOperation
            }
        } else {
            var tName: String? = name ?: getContactName(phoneNumber)
            var tMnoCode: String? = mnoCode
            var tLocationAndOperation: String? = locationAndOperation
            // If either value is missing, both are taken from parsing. For example, mnoCode "CT"
            // with a null location stores the parsed code, not "CT".
            if (tMnoCode == null || tLocationAndOperation == null) {
                val defaultInfo = buildPhoneNumberInfo(phoneNumber)
                tMnoCode = defaultInfo.mnoCode
                tLocationAndOperation = defaultInfo.locationAndOperation
            }
            phoneNumberInfoMap.put(
                phoneNumber, PhoneNumberInfo(phoneNumber, tName, tMnoCode, tLocationAndOperation)
            )
        }
    }

    /** 异步加载联系人 */
    fun loadContactsAsync() {
        ThreadHelper.runInBackground { loadContactsInBackground() }
    }

    /**
     * The notification is posted only after loadContacts returns, including its early returns when
     * permission is missing or the cursor is null.
     */
    private fun loadContactsInBackground() {
        loadContacts()
        ThreadHelper.runOnMainThread { notifyContactUpdate() }
    }

    private fun notifyContactUpdate() {
        contactUpdateObserver?.onContactsChanged()
    }

    /** 从联系人数据库中加载联系人 */
    private fun loadContacts() {
        if (!PermissionUtil.hasPermission(
                ModuleApplication.getApplicationContext(),
                Manifest.permission.READ_CONTACTS
            )
        ) {
            return
        }
        val uri = ContactsContract.Data.CONTENT_URI
        val projection = arrayOf<String>()
        val selection = null
        val selectionArgs = arrayOf<String>()
        val c =
            ModuleApplication.getApplicationContext().contentResolver.query(uri, projection, selection, selectionArgs, null)
                ?: return
        try {
            if (c.moveToFirst()) {
                val phoneNumColumn = c.getColumnIndex("data4")
                val nameColumn = c.getColumnIndex("display_name")
                // If the cursor has no rows or lacks either column, the method returns without
                // clearing, so the old entries stay.
                if (phoneNumColumn >= 0 && nameColumn >= 0) {
                    // Clearing drops every entry, including parsed operator data, and reloaded
                    // entries carry only a key and a name.
                    PhoneNumberInfoCache.clearCache()
                    do {
                        val phoneNumber = c.getString(phoneNumColumn)
                        val name = c.getString(nameColumn)
                        // Rows missing a number or a name are skipped. Numbers that clean to the
                        // same key share one entry, and the last row's name wins.
                        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(name)) {
                            val key = StringUtils.cleanPhone(phoneNumber)
                            var phoneInfo = phoneNumberInfoMap.get(key)
                            if (phoneInfo == null) {
                                phoneInfo = PhoneNumberInfo(key)
                                phoneNumberInfoMap.put(key, phoneInfo)
                            }
                            phoneInfo.name = name
                        }
                    } while (c.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "loadContact" + e)
        } finally {
            c.close()
        }
    }

    /** 清空缓存内容 */
    fun clearCache() {
        phoneNumberInfoMap.clear()
    }

    /**
     * Does nothing without READ_CONTACTS. Passing true also reports changes on URIs beneath the
     * contacts data URI.
     */
    fun registerObserver(observer: ContactUpdateObserver) {
        if (!PermissionUtil.hasPermission(
                ModuleApplication.getApplicationContext(),
                Manifest.permission.READ_CONTACTS
            )
        ) {
            return
        }
        contactUpdateObserver = observer
        contentObserver = object : ContentObserver(null) {
            // No Handler is given, but the reload itself is moved to a background thread by
            // loadContactsAsync.
            override fun onChange(selfChange: Boolean) {
                loadContactsAsync()
            }
        }
        ModuleApplication.getApplicationContext().contentResolver.registerContentObserver(
            ContactsContract.Data.CONTENT_URI,
            true, contentObserver!!
        )
    }

    fun unregisterObserver() {
        // Does nothing when no observer is registered.
        contentObserver?.let {
            ModuleApplication.getApplicationContext().contentResolver.unregisterContentObserver(
                it
            )
            contactUpdateObserver = null
            contentObserver = null
        }
    }

    /**
     * Receives onContactsChanged on the main thread after each reload started by
     * loadContactsAsync.
     */
    interface ContactUpdateObserver {
        fun onContactsChanged()
    }
}

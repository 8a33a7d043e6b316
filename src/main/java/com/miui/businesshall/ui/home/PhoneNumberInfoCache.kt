/*
 * Keeps a process-wide map from phone number to contact name, operator code and location text,
 * filling each miss by parsing the number with PhoneNumberUtils and looking up the name in the
 * Contacts provider when READ_CONTACTS is granted. loadContactsAsync rebuilds the map from every
 * phone row on a background thread and then notifies one listener on the main thread.
 * registerObserver attaches a ContentObserver to contact data, so any contact change triggers that
 * reload. Keys differ by path: getPhoneInfoByNumber and add store the string as given, while the
 * reload stores completeNumber results.
 */
package com.miui.businesshall.ui.home

import android.Manifest
import android.database.ContentObserver
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import com.mobile.businesshall.bean.PhoneNumberInfo
import com.miui.businesshall.util.PermissionChecker
import com.miui.businesshall.util.PhoneNumberNormalizer
import com.miui.common.thread.ThreadUtils
import com.mobile.businesshall.utils.LogUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import java.util.concurrent.ConcurrentHashMap
import miui.telephony.PhoneNumberUtils

object PhoneNumberInfoCache {

    private const val TAG = "BH-PhoneNumberInfoCache"

    /**
     * A concurrent map, since the background reload writes it while other threads read it.
     */
    val mCache = ConcurrentHashMap<String, PhoneNumberInfo>()

    /**
     * A single listener, replaced by each registerObserver call.
     */
    private var contactUpdateObserver: ContactUpdateObserver? = null

    /**
     * Non-null only while registered, so unregisterObserver knows there is something to remove.
     */
    private var contentObserver: ContentObserver? = null

    /**
     * A miss builds the entry from parsing plus getName and caches it under the exact string
     * passed in, not a normalized form.
     */
    fun getPhoneInfoByNumber(phoneNumber: String): PhoneNumberInfo {
        var result = mCache[phoneNumber]
        if (result == null) {
            val tempInfo = getLocationAndOperation(phoneNumber)
            val name = getName(phoneNumber)
            result = PhoneNumberInfo(phoneNumber,name,tempInfo.mnoCode,tempInfo.locationAndOperation)
            mCache[phoneNumber] = result
        }
        return result
    }

    /**
     * An existing entry only gets its non-null arguments merged in. On a miss, if either mnoCode
     * or locationAndOperation is null, both come from parsing. For example, add(n, "A", "CU",
     * null) stores the parsed code, not "CU".
     */
    fun add(phoneNumber: String, name : String?, mnoCode : String?, locationAndOperation : String?){
        var phoneNumberInfo = mCache[phoneNumber]
        if(phoneNumberInfo != null){
            if(name != null) phoneNumberInfo.name = name
            if(mnoCode != null) phoneNumberInfo.mnoCode = mnoCode
            if(locationAndOperation != null) phoneNumberInfo.locationAndOperation = locationAndOperation
        }else{
            var tname = name ?: getName(phoneNumber)
            if(mnoCode == null || locationAndOperation == null){
                val tempInfo = getLocationAndOperation(phoneNumber)
                phoneNumberInfo = PhoneNumberInfo(phoneNumber,tname,tempInfo.mnoCode,tempInfo.locationAndOperation)
                mCache[phoneNumber] = phoneNumberInfo
            }else{
                phoneNumberInfo = PhoneNumberInfo(phoneNumber,tname,mnoCode,locationAndOperation)
                mCache[phoneNumber] = phoneNumberInfo
            }
        }
    }

    /**
     * Returns "" when permission is missing, but null when no contact matches, the cursor is null
     * or the query throws.
     */
    fun getName(phoneNumber: String): String? {
        var name : String?
        if(!PermissionChecker.hasPermission(VirtualSimApp.getInstance(), Manifest.permission.READ_CONTACTS)){
            return ""
        }
        // Checks the completeNumber form because the contact reload stores its entries under that
        // key.
        val cache = mCache[PhoneNumberNormalizer.completeNumber(phoneNumber)]
        if(cache != null) return  cache.name

        var cursor: Cursor? = null
        try{
            var splitNumber = PhoneNumberNormalizer.splitNumber(phoneNumber)
            // Matches the contact's normalized number against four variants: the split form and
            // the raw number, each with and without a "+86" prefix.
            cursor = VirtualSimApp.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf<String>(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " IN (?,?,?,?)",
                arrayOf<String>(splitNumber,"+86 $splitNumber",phoneNumber,"+86$phoneNumber"),
                null
            )
            // The first matching row's display name is used. The finally block still closes the
            // cursor on these early returns.
            cursor?.let {
                if(it.moveToFirst()){
                    name = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    return name
                } else {
                    return null
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getContactName", e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Returns a bare PhoneNumberInfo with only the operator fields set. Operator "移动" with
     * location "河南" gives code "CMCC" and text "河南移动". Unlisted operators get code "".
     */
    fun getLocationAndOperation(phoneNumber: String) : PhoneNumberInfo{
        val result = PhoneNumberInfo()
        val pN = PhoneNumberUtils.PhoneNumber.parse(phoneNumber)
        //运营商
        val operator = pN.getOperator(VirtualSimApp.getInstance())
        result.mnoCode = when(operator){
            "移动" -> "CMCC"
            "联通" -> "CU"
            "电信" -> "CT"
            "小米移动" -> "MIMOBILE"
            else -> ""
        }

        result.locationAndOperation = pN.getLocation(VirtualSimApp.getInstance()) + operator

        return result
    }

    fun getMnoCode(phoneNumber: String?) : String {
        if(TextUtils.isEmpty(phoneNumber)) return ""
        // Can trigger a full lookup, which caches a new entry.
        return getPhoneInfoByNumber(phoneNumber!!).mnoCode
    }

    /**
     * Falls back to the not-a-contact string when the name is null. The location is wrapped in
     * full-width parentheses unless the name is exactly "", the no-permission value. So a null
     * name yields the fallback plus "（河南移动）", while "" yields just "河南移动".
     */
    fun getInfoString(phoneNumber: String?) : String{
        if(TextUtils.isEmpty(phoneNumber)) return ""

        val cache = getPhoneInfoByNumber(phoneNumber!!)
        val sb = StringBuilder()
        //<联系人>
        sb.append(cache.name ?: VirtualSimApp.getInstance().getString(R.string.bh_not_contact))
        //<（河南移动）>
        if(!TextUtils.isEmpty(cache.locationAndOperation)){
            if(cache.name != "") sb.append('（')
            sb.append(cache.locationAndOperation)
            if(cache.name != "") sb.append('）')
        }
        return sb.toString()
    }

    /**
     * The listener is read when the main-thread task runs, so it is skipped if unregistered by
     * then.
     */
    fun loadContactsAsync(){
        ThreadUtils.execute(Runnable {
            loadAllPhoneContact()
            ThreadUtils.runOnMainThread(Runnable {
                contactUpdateObserver?.onUpdate()
            })
        })
    }

    private fun loadAllPhoneContact(){
        if(!PermissionChecker.hasPermission(VirtualSimApp.getInstance(),Manifest.permission.READ_CONTACTS)) return
        val cursor : Cursor = VirtualSimApp.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf<String>(),
            ContactsContract.Data.MIMETYPE + " = ?",
            arrayOf<String>(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            null
        ) ?: return

        try{
            // The cache is cleared only after a first row exists and both columns are found. An
            // empty result therefore leaves the old entries in place.
            if(cursor.moveToFirst()){
                //获取列表索引
                val phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
                val displayNameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                if (phoneColumnIndex < 0 || displayNameColumnIndex < 0) return
                //先清除联系人
                clear()
                do{
                    val phoneNumberFromDb = cursor.getString(phoneColumnIndex)
                    val displayName = cursor.getString(displayNameColumnIndex)
                    // In a do-while, continue jumps to the moveToNext condition, so the cursor
                    // still advances.
                    if(TextUtils.isEmpty(phoneNumberFromDb) || TextUtils.isEmpty(displayName)) continue
                    //规范化号码作为缓存键
                    PhoneNumberNormalizer.completeNumber(phoneNumberFromDb).let {
                        var info = mCache[it]
                        if (info == null) {
                            val tempInfo = getLocationAndOperation(it)
                            info = PhoneNumberInfo(it, displayName, tempInfo.mnoCode, tempInfo.locationAndOperation)
                            mCache[it] = info
                        }
                        // When several rows share a normalized number, the last row read sets the
                        // name.
                        info.name = displayName
                    }
                } while(cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadContact" + e.toString())
        } finally {
            cursor.close()
        }
    }


    /**
     * Does nothing without permission. Passing true also reports changes under descendant URIs of
     * the data table.
     */
    fun registerObserver(observer: ContactUpdateObserver) {
        if(!PermissionChecker.hasPermission(VirtualSimApp.getInstance(),Manifest.permission.READ_CONTACTS)) return
        contactUpdateObserver = observer
        contentObserver = object : ContentObserver(null){
            override fun onChange(selfChange: Boolean) {
                loadContactsAsync()
            }
        }
        VirtualSimApp.getInstance().contentResolver.registerContentObserver(
            ContactsContract.Data.CONTENT_URI,true,contentObserver!!)
    }

    /**
     * Also drops the listener, so pending reloads notify no one.
     */
    fun unregisterObserver(){
        if(contentObserver != null){
            VirtualSimApp.getInstance().contentResolver.unregisterContentObserver(contentObserver!!)
            contactUpdateObserver = null
            contentObserver = null
        }
    }

    fun clear(){
        mCache.clear()
    }

    /**
     * Called on the main thread after each reload finishes.
     */
    interface ContactUpdateObserver{
        fun onUpdate()
    }
}

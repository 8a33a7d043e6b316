/*
 * Looks for a known number that equals or nearly equals an incoming phone number.
 * findSimilarNumber cleans the input with StringUtils.cleanPhone and tries four sources in a fixed
 * order, returning the first hit: SIM numbers, then the cached number-info map, then numbers
 * recorded as charged, then the caller's contact list. Each source tries an exact match before a
 * near match from isMoreFitPhoneNumber and tags the entry with its source type. markNumberCharged
 * fills the charged set in BusinessSimInfoMgr's cache data, which matchChargedNumbers later reads.
 */
package com.mobile.businesshall.utils

import android.text.TextUtils
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache
import com.mobile.businesshall.utils.StringUtils.cleanPhone as cleanPhoneNumber

class PhoneSimilarHelper {

    companion object {
        @JvmStatic
        fun findSimilarNumber(oncomeNumber: String?, contactNamesList: ArrayList<String>?): SimilarPhoneNumberEntry? {
            // A null input returns null before any source is queried; all matching below compares
            // cleaned strings.
            val _oncomeNumber = cleanPhoneNumber(oncomeNumber
                ?: return null)
            // Because SIM numbers are checked first, a number that matches both a SIM and a
            // contact is reported as type 5.
            matchSimCard(_oncomeNumber)?.let { return it }
            matchCachedNumbers(_oncomeNumber)?.let {
                return it
            }

            /**已缴费在会员号码中找**/
            matchChargedNumbers(_oncomeNumber)?.let {
                return it
            }
            matchContactList(_oncomeNumber, contactNamesList)?.let {
                return it
            }

            return null
        }

        /**
         * A likely typo: both numbers have the same length and differ in at least one and at most
         * maxDiff digits.
         */
        @JvmStatic
        private fun isMoreFitPhoneNumber(number: String, other: String, maxDiff: Int = 1): Boolean {
            // Equal strings are excluded, so an exact match is never reported as a near one. With
            // maxDiff 1, 13800001234 vs 13800001235 differ in one position and pass, while
            // 13800001234 vs 13800001299 differ in two and fail. Different lengths always fail, so
            // an inserted or dropped digit is never treated as near.
            if (number.length != other.length || number == other) {
                return false
            }
            var diff = 0
            for (i in number.indices) {
                if (number[i] != other[i]) {
                    diff++
                }
            }
            return diff <= maxDiff
        }

        @JvmStatic
        private fun matchNone(_oncomeNumber: String): SimilarPhoneNumberEntry?{
            return null
        }

        /**
         * 指定相似号码，并匹配缓存的带姓名的号码
         */
        @JvmStatic
        private fun matchCachedNumbers(oncomeNumber: String): SimilarPhoneNumberEntry? {
            // An empty map skips both passes. The first pass needs an exact cleaned key with a
            // non-empty name and tags the entry with locationAndOperation. The second pass accepts
            // up to 2 differing digits, also needs a name, and tags the entry with the contact
            // name looked up for the matched number.
            PhoneNumberInfoCache.getPhoneNumberInfoMap().takeIf { it.isNotEmpty() }?.let {phoneMap->
                for ((cloudKey, cloudInfo) in phoneMap) {
                    val cleancloudNumber = cleanPhoneNumber(cloudKey)
                    if (cleancloudNumber == oncomeNumber && !TextUtils.isEmpty(cloudInfo.name)) {
                        return SimilarPhoneNumberEntry(cleancloudNumber, oncomeNumber, 2, cloudInfo.locationAndOperation)
                    }
                }

                phoneMap.entries.firstOrNull {
                    val cleancloudNumber = cleanPhoneNumber(it.key)
                    isMoreFitPhoneNumber(cleancloudNumber, oncomeNumber, 2) && !TextUtils.isEmpty(it.value.name)
                }?.let {cloudMoreEntry->
                    val cleancloudNumber = cleanPhoneNumber(cloudMoreEntry.key)
                    if (!TextUtils.isEmpty(cleancloudNumber)){
                        val contactName = PhoneNumberInfoCache.getContactName(cleancloudNumber)
                        return SimilarPhoneNumberEntry(cleancloudNumber, oncomeNumber, 2, contactName)
                    }
                }
            }

            return null
        }

        /**
         * 在本机SIM卡号码中查找，先全量匹配，然后部分匹配
         */
        @JvmStatic
        private fun matchSimCard(oncomeNumber: String): SimilarPhoneNumberEntry?{
            val bizCacheData = BusinessSimInfoMgr.cacheData
            // Null cache data or an empty SIM list skips matching. The near pass uses the default
            // maxDiff of 1, stricter than the cache and charged passes, which allow 2. Exact hits
            // are tagged with operation, near hits with getOperationName().
            bizCacheData?.simInfoList?.takeIf { it.isNotEmpty() }?.also {
                (it.firstOrNull { simInfo -> simInfo.phoneNumber == oncomeNumber })?.let { itemSimInfo->
                    return SimilarPhoneNumberEntry(itemSimInfo.phoneNumber, oncomeNumber, 5, itemSimInfo.operation)
                }
                //再按部分号码匹配
                (it.firstOrNull { simInfo ->
                    isMoreFitPhoneNumber(oncomeNumber, simInfo.phoneNumber)
                })?.let { itemSimInfo ->
                    return SimilarPhoneNumberEntry(itemSimInfo.phoneNumber, oncomeNumber, 5, itemSimInfo.getOperationName())
                }
            }

            return null
        }
        /** 已缴费的，优先全量比较，然后部分比较
         *
         */
        @JvmStatic
        private fun matchChargedNumbers(oncomeNumber: String): SimilarPhoneNumberEntry?{
            // contains needs an exact cleaned match. Null entries are skipped in the partial pass.
            // An exact hit is tagged from the incoming number, a partial hit from the matched one.
            BusinessSimInfoMgr.cacheData?.chargedNumbers?.takeIf { it.isNotEmpty() }?.let { harvestedList->
                if (harvestedList.contains(oncomeNumber)){
                    val contactName = PhoneNumberInfoCache.getDisplayText(oncomeNumber)
                    return SimilarPhoneNumberEntry(oncomeNumber, oncomeNumber, 3, contactName)
                }

                (harvestedList.firstOrNull {harvestedNumber->
                    harvestedNumber != null && isMoreFitPhoneNumber(harvestedNumber, oncomeNumber, 2)
                })?.let { itemPhoneNumber->
                    val contactName = PhoneNumberInfoCache.getContactName(itemPhoneNumber)
                    return SimilarPhoneNumberEntry(itemPhoneNumber, oncomeNumber, 3, contactName)
                }
            }
            return null
        }

        /****通讯录中的 先全量 然后部分 进行匹配 */
        @JvmStatic
        private fun matchContactList(oncomeNumber: String,contactList: ArrayList<String>?): SimilarPhoneNumberEntry? {
            // Two full passes, so an exact match anywhere in the list beats a near match earlier
            // in it. For [13800001235, 13800001234] and incoming 13800001234, the second entry
            // wins as exact. Exact hits get an empty tag; near hits, within 1 digit, get the
            // cached contact name.
            contactList?.takeIf { contact->contact.isNotEmpty() }?.let {
                for (cloudNumber in it) {
                    val cleancloudNumber = cleanPhoneNumber(cloudNumber)
                    if (cleancloudNumber == oncomeNumber) {
                        return SimilarPhoneNumberEntry(cleancloudNumber, oncomeNumber, 4, "")
                    }
                }
                for (cloudNumber in it) {
                    val cleancloudNumber = cleanPhoneNumber(cloudNumber)
                    if (isMoreFitPhoneNumber(cleancloudNumber, oncomeNumber)) {
                        return SimilarPhoneNumberEntry(cleancloudNumber, oncomeNumber, 4, PhoneNumberInfoCache.getContactName(cleancloudNumber))
                    }
                }
                return null
            }

            return null
        }
        /**
         * 存入已经缴纳的 供后边查询
         */
        @JvmStatic
        fun markNumberCharged(number: String?) {
            // Does nothing when the cache data is null; otherwise it creates a HashSet on first
            // use. A null number is not added, and a number is stored as passed, without cleaning.
            BusinessSimInfoMgr.cacheData?.also {businessCacheData->
                if (businessCacheData.chargedNumbers == null) {
                    businessCacheData.chargedNumbers = HashSet()
                }
                number?.let { businessCacheData.chargedNumbers?.add(it) }
            }
        }
    }

    // type：2 缓存号码，3 已缴费号码，4 通讯录号码，5 本机SIM卡号码
    class SimilarPhoneNumberEntry(
        var similarNumber: String?,
        var targetNumber: String?,
        var type: Int = 0,
        var tag: String? ,
    ){
        override fun toString(): String {
            return "SimilarPhoneNumberEntry(similarNumber=$similarNumber, targetNumber=$targetNumber, type=$type, tag=$tag)"
        }

    }

}

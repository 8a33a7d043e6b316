/*
 * Holds cached SIM and recommendation state: the current slot, SIM info, number lists and sets,
 * two access-ordered maps and the home-page product and banner fields. clear() empties the
 * constructor collections in place and keeps the objects.
 */
package com.mobile.businesshall.bean

import com.mobile.businesshall.control.recommend.RecommendRecord

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Both maps pass accessOrder true, so each get moves its key to the end and iteration runs from
 * least to most recently used.
 */
data class CacheData(
    var curSlotId: Int = -1,
    var simInfoList: ArrayList<SimInfo>? = ArrayList(),
    var phoneNumberTags: ArrayList<String>? = ArrayList(),
    var recentNumbers: ArrayList<String>? = ArrayList(),
    var chargedNumbers: HashSet<String>? = HashSet(),
    var popRecommends: HashSet<String>? = HashSet(),
    var monthCountRecommendMap: LinkedHashMap<String, ArrayList<RecommendRecord>>? = LinkedHashMap(8, 0.75f, true),
    var recentPkgInfoMap: LinkedHashMap<String, Array<UploadSimBean.RecentPkgInfo>>? = LinkedHashMap(4, 0.75f, true)
) {
    /**
     * The older hall's home: the shown number's products, the no-SIM banners and the banners of the
     * last three numbers (oldest first).
     */
    var commonProductList: CommonProductsEntry? = null
    /**
     * Body properties such as this one and the next are left out of the generated equals,
     * hashCode, toString and copy.
     */
    var noSimBanner: ArrayList<RecommendResponse.Data.ContactNoCard.NoCardItem>? = null
    var simExistBannerMap: LinkedHashMap<String, RecommendResponse.Data.ContactRec.RecommendGoodThing>? = null

    /**
     * Null collections are skipped by the safe calls; curSlotId and the body fields keep their
     * values.
     */
    fun clear() {
        simInfoList?.clear()
        phoneNumberTags?.clear()
        recentNumbers?.clear()
        chargedNumbers?.clear()
        popRecommends?.clear()
        monthCountRecommendMap?.clear()
        recentPkgInfoMap?.clear()
    }
}

/*
 * Turns one product's JSON object into an immutable XFProductInfo for the product screens. The
 * public parse calls fromJson, which reads the card, button, feature, traffic, usage, rule,
 * verify-notice and privacy sections into constructor values. parse then fills a few mutable body
 * fields from top-level keys. fromJson takes one of two paths on newProductType: 0, or a missing
 * key, returns early and leaves most show* detail fields at their defaults, while any other value
 * also reads newProductTitle, newProductDetail and the newButtonCard button fields. The short
 * read-only properties expose stored values under the names the screens read, and some of them
 * turn nulls into empty values.
 */
package com.miui.flow.product

import com.miui.flow.util.XFDiversionHelper
import org.json.JSONObject

/**
 * The constructor is private, so parse is the only way to build an instance. As a data class,
 * equals, hashCode, toString and copy cover only these constructor properties. The var fields
 * declared in the body, such as productKey and isVerified, are ignored by equality and come back
 * as their empty defaults on a copy, so they must be set again after copying. verifySwitch is the
 * only constructor property that can change after parsing.
 */
data class XFProductInfo private constructor(
                                                   val productId: String,
                                                   val productName: String,
                                                   val productDesc: String,
                                                   val productPrice: String,
                                                   val productGift: String,
                                                   val operatorType: String,
                                                   val serviceType: String,
                                                   val show: Boolean = false,
                                                   var verifySwitch: Boolean = false,
                                                   val canApplyCardBeforeEnable: Boolean,
                                                   val cardTagUrl: String, val cardStartColor: String, val cardEndColor: String, val cardTxtColor: String,
                                                   val btnStartColor: String, val btnEndColor: String, val btnTxt: String, val btnTxtColor: String,
                                                   val btnTagTxt: String,
                                                   val featureTitle: String, val featureList: List<Triple<String, String, String?>>,
                                                   val trafficTitle: String, val trafficBgColor: String, val trafficList: List<Triple<String?, String, String?>>,
                                                   val usageInfo: XFDiversionHelper.Diversion,
                                                   val ruleTitle: String, val ruleList: List<Triple<String?, String, String?>>,
                                                   val productMsg: String?, val verifyNote: String?, val verifyTitle: String?, val verifyNotice: List<String>, val privacyInfo: List<XFDiversionHelper.Diversion>,
                                                   val showProductType: Int = 0, // 0 keeps the show* detail fields at their defaults
                                                   val showProductTitle: String = "",
                                                   val showProductMainTitle: String = "", val showProductSubTitle: String = "",val showProductTagTitle: String = "",
                                                   val showProductDetailTitle: String = "", val showProductDetailList: List<Triple<String, String, List<Pair<String, Float>>?>> = emptyList(),
                                                   val showButtonDesc: String = "", val showButtonTag: String = "",
                                                   val showButtonStartColor: String = "", val showButtonEndColor: String = "", val showButtonTxtColor: String = "",
                                                   val showVerifyNotice: String = "",
                                                   val topSubTitle: String = "", val titleOfChangeCard: String = "", val subTitleOfChangeCard: String = "") {

    // Names the product screens read: the parsed fields above under the screens' names.
    val title: String get() = showProductTitle
    // productMsg comes from optString, which gives an empty string rather than null for a missing
    // key, so this is non-null for parsed products.
    val notice: String? get() = productMsg
    val textColor: String get() = btnTxtColor
    val actionText: String get() = btnTxt
    val tagText: String get() = btnTagTxt
    val gradientStart: String get() = btnStartColor
    val gradientEnd: String get() = btnEndColor
    // Replaces a null colour with an empty string and returns a new list. Each element is (icon
    // URL, description, colour).
    val features: List<Triple<String, String, String>> get() = featureList.map { Triple(it.first, it.second, it.third ?: "") }
    val diversion: XFDiversionHelper.Diversion get() = usageInfo
    // protocols, privacyDiversions and diversions all return the same privacyInfo list.
    val protocols: List<XFDiversionHelper.Diversion> get() = privacyInfo
    val privacyDiversions: List<XFDiversionHelper.Diversion> get() = privacyInfo
    val diversions: List<XFDiversionHelper.Diversion> get() = privacyInfo
    val verifyNotices: List<String> get() = verifyNotice
    // Each rule is (null, rule text, null); fromJson never fills the outer slots.
    val notices: List<Triple<String?, String, String?>> get() = ruleList
    // Holds newProductTitle.topTitle, because fromJson passes topTitle into showProductTagTitle.
    val tagTitle: String get() = showProductTagTitle
    val headTitle: String get() = showProductMainTitle
    val subTitle: String get() = showProductSubTitle
    // Replaces a null message list with an empty one. Each entry is (detail picture URL, detail
    // tag, list of (text, text size)). For type 0 the whole list is empty.
    val details: List<Triple<String, String, List<Pair<String, Float>>>> get() = showProductDetailList.map { Triple(it.first, it.second, it.third ?: emptyList()) }
    val verifyText: String get() = showVerifyNotice
    val tag: String get() = showButtonTag
    val themeStartColor: String get() = cardStartColor
    val themeEndColor: String get() = cardEndColor
    val themeTextColor: String get() = cardTxtColor
    val actionStartColor: String get() = showButtonStartColor
    val actionEndColor: String get() = showButtonEndColor
    val actionTextColor: String get() = showButtonTxtColor

    // Decimal form of newProductType: 2 becomes "2", and a missing key gives "0".
    val productType: String get() = showProductType.toString()

    // Read by the screens; parse reads them from the product's JSON.
    var productKey: String = ""
    var headImageUrl: String = ""
    var moreText: String = ""
    var moreTitle: String = ""
    var operator: String = ""
    var idCard: String = ""
    var hint: String = ""
    // True only when isVerified is 1 in the JSON; a missing key or any other number gives false.
    var isVerified: Boolean = false

    // True only when serviceType equals "mimobile" exactly, case included; the empty string from a
    // missing key gives false.
    val isMiMobile: Boolean
        get() = SERVICE_TYPE_MI_MOBILE == serviceType

    // Starts from forceVerifyEnableSwitch but reflects any later assignment to verifySwitch.
    fun isVerifySwitch(): Boolean {
        return verifySwitch
    }

    companion object {
        private const val SERVICE_TYPE_MI_MOBILE = "mimobile"

        /**
         * Builds the instance through fromJson, then assigns the body fields inside apply, so the
         * returned object already carries them. A missing key leaves each of these strings as the
         * empty string that optString returns.
         */
        @JvmStatic
        fun parse(json: JSONObject): XFProductInfo = fromJson(json).apply {
            productKey = json.optString("productKey")
            headImageUrl = json.optString("headImageUrl")
            moreText = json.optString("moreText")
            moreTitle = json.optString("moreTitle")
            operator = json.optString("operator")
            idCard = json.optString("idCard")
            hint = json.optString("hint")
            isVerified = json.optInt("isVerified") == 1
        }

        /**
         * Reads every section with opt calls and null-safe chaining, so on the type 0 path a
         * missing section yields empty strings, zero lengths and empty lists. Lists are gathered
         * in mutable builders and passed on through toList, which gives the instance its own
         * read-only copies.
         */
        private fun fromJson(json: JSONObject): XFProductInfo {
            val productId = json.optString("productId")
            val operatorType = json.optString("operatorType")
            val serviceType = json.optString("serviceType")

            // isShow defaults to 1, so a product is shown unless the key holds another value.
            // forceVerifyEnableSwitch defaults to 0, so the switch is on only for an explicit 1.
            val show = json.optInt("isShow", 1) == 1
            val verifySwitch = json.optInt("forceVerifyEnableSwitch") == 1
            // The test is inverted: the flag is true only when applyCardLoadingPhase is exactly 0,
            // and a missing key reads as 1 and gives false.
            val canApplyCardBeforeEnable = json.optInt("applyCardLoadingPhase", 1) == 0

            val card = json.optJSONObject("productCard")
            val productName = card?.optString("productNameOfCard") ?: ""
            val productDesc = card?.optString("topLeftProductDescOfCard") ?: ""
            val productPrice = card?.optString("lowerLeftProductDescOfCard") ?: ""
            val productGift = card?.optString("lowerRightProductDescOfCard") ?: ""
            val cardStartColor = card?.optString("startColorOfCard") ?: ""
            val cardEndColor = card?.optString("endColorOfCard") ?: ""
            val cardTxtColor = card?.optString("fondColorOfCard") ?: ""
            val cardTagUrl = card?.optString("topRightPicUrl") ?: ""

            // buttonCard supplies the primary button values. The same key names under
            // newButtonCard feed the separate showButton* fields on the non-zero path.
            val btnCard = json.optJSONObject("buttonCard")
            val btnStartColor = btnCard?.optString("startColorOfButton") ?: ""
            val btnEndColor = btnCard?.optString("endColorOfButton") ?: ""
            val btnTxt = btnCard?.optString("buttonDesc") ?: ""
            val btnTxtColor = btnCard?.optString("colorOfButtonDesc") ?: ""
            val btnTagTxt = btnCard?.optString("buttonTag") ?: ""

            val newBtnCard = json.optJSONObject("newButtonCard")
            val topSubTitle = newBtnCard?.optString("topSubTitle") ?: ""
            val titleOfChangeCard = newBtnCard?.optString("titleOfChangeCard") ?: ""
            val subTitleOfChangeCard = newBtnCard?.optString("subTitleOfChangeCard") ?: ""

            val feature = json.optJSONObject("productFeature")
            val featureTitle = feature?.optString("featureTitle") ?: ""
            val featureJsonArray = feature?.optJSONArray("productFeatureArray")
            // A missing productFeature or feature array gives length 0, so the loop never runs and
            // featureList stays empty.
            val featureListLen = featureJsonArray?.length() ?: 0

            val featureList = mutableListOf<Triple<String, String, String?>>()
            for (i in 0 until featureListLen) {
                // An element that is not an object gives a null item. Its slots become empty
                // strings rather than being skipped, so the list length matches the array length.
                val item = featureJsonArray?.optJSONObject(i)
                val desc = item?.optString("picDesc") ?: ""
                val color = item?.optString("picDescColor") ?: ""
                val iconUrl = item?.optString("picUrl") ?: ""

                // The order is icon URL, description, colour, which is not the order the values
                // are read in.
                featureList.add(Triple(iconUrl, desc, color))
            }

            val general = json.optJSONObject("trafficGeneral")
            val trafficTitle = general?.optString("trafficTitle") ?: ""

            val obj = general?.optJSONObject("trafficObj")
            val trafficBgColor = obj?.optString("trafficBackgroundColor") ?: ""
            val trafficDescColor = obj?.optString("trafficDescColor") ?: ""
            val trafficSerialColor = obj?.optString("trafficSerialColor") ?: ""
            val trafficDescJsonArray = obj?.optJSONArray("trafficDescArray")
            val descListLen = trafficDescJsonArray?.length() ?: 0
            val trafficList = mutableListOf<Triple<String?, String, String?>>()
            // Every text line gets the same serial and description colours from trafficObj. For
            // example, three lines give three triples (serial colour, line, description colour)
            // with identical outer slots.
            for (i in 0 until descListLen) {
                val txt = trafficDescJsonArray?.optString(i) ?: ""
                trafficList.add(Triple(trafficSerialColor, txt, trafficDescColor))
            }

            // One helper instance builds the usage banner and every privacy Diversion.
            val helper = XFDiversionHelper()
            val usageFlow = json.optJSONObject("usageFlow")
            val bannerTitle = usageFlow?.optString("usageTitle") ?: ""
            val bannerUrl = usageFlow?.optString("bannerUrl") ?: ""
            val bannerJumpUrl = usageFlow?.optString("bannerJumpUrl") ?: ""
            // Built through the four-argument createDiversion with a final 0. The banner is
            // created even when usageFlow is missing, from empty strings.
            val bannerInfo: XFDiversionHelper.Diversion = helper.createDiversion(bannerTitle, bannerUrl, bannerJumpUrl, 0)

            val rulesNotice = json.optJSONObject("rulesNotice")
            val rulesTitle = rulesNotice?.optString("ruleTitle") ?: ""
            val rulesJsonArray = rulesNotice?.optJSONArray("ruleDetailArray")
            val rulesListLen = rulesJsonArray?.length() ?: 0

            val rulesList = mutableListOf<Triple<String?, String, String?>>()
            for (i in 0 until rulesListLen) {
                // The !! cannot throw: the loop runs only when rulesListLen is above 0, and that
                // requires a non-null array. The same holds for the notice and privacy loops
                // below.
                val item = rulesJsonArray!!.optString(i)
                rulesList.add(Triple(null, item, null))
            }

            val productMsg = json.optString("productMsg")
            val verifyNote = json.optString("verifyNote")
            val homeVerifyTitle = json.optString("homeVerifyTitle")
            val homeVerifyNoticeJsonArray = json.optJSONArray("homeVerifyNotice")
            val homeVerifyNoticeListLen = homeVerifyNoticeJsonArray?.length() ?: 0

            val homeVerifyNoticeList = mutableListOf<String>()
            for (i in 0 until homeVerifyNoticeListLen) {
                val item = homeVerifyNoticeJsonArray!!.optString(i)
                homeVerifyNoticeList.add(item)
            }

            val privacyJsonArray = json.optJSONArray("privacyInfo")
            val privacyInfoListLen = privacyJsonArray?.length() ?: 0

            val privacyInfoList = mutableListOf<XFDiversionHelper.Diversion>()
            for (i in 0 until privacyInfoListLen) {
                val privacyItem = privacyJsonArray!!.optJSONObject(i)
                // Each privacy entry passes title, action and type to the three-argument
                // createDiversion; type is 0 when absent.
                val info = privacyItem.optString("title")
                val url = privacyItem.optString("action")
                val type = privacyItem.optInt("type")

                privacyInfoList.add(helper.createDiversion(info, url, type))
            }

            // newProductType selects the layout path, and a missing key reads as 0.
            val showProductType = json.optInt("newProductType")

            val newButtonCard = json.optJSONObject("newButtonCard")
            // jumpTitle becomes showProductTitle on both paths, and the title property reads it.
            val jumpTitle = newButtonCard?.optString("jumpTitle") ?: ""

            val newHomeVerifyNotice = json.optString("newHomeVerifyNotice") ?: ""

            // On this path the positional arguments end at showProductTitle, and only
            // showVerifyNotice and the three change-card titles are named. The main, sub and tag
            // titles, the detail title and list, and all showButton* values therefore keep their
            // empty defaults.
            if (showProductType == 0) {
                return XFProductInfo(productId, productName, productDesc, productPrice, productGift, operatorType, serviceType, show, verifySwitch, canApplyCardBeforeEnable,
                        cardTagUrl, cardStartColor, cardEndColor, cardTxtColor, btnStartColor, btnEndColor, btnTxt, btnTxtColor, btnTagTxt,
                        featureTitle, featureList.toList(), trafficTitle, trafficBgColor, trafficList.toList(), bannerInfo, rulesTitle, rulesList.toList(),
                        productMsg, verifyNote, homeVerifyTitle, homeVerifyNoticeList.toList(), privacyInfoList.toList(),
                        showProductType, jumpTitle, showVerifyNotice = newHomeVerifyNotice,
                        topSubTitle = topSubTitle, titleOfChangeCard = titleOfChangeCard, subTitleOfChangeCard = subTitleOfChangeCard)
            }

            // From here the type is non-zero, and newProductTitle, newProductDetail and
            // newButtonCard are read as objects that are present.
            val newProductTitle = json.optJSONObject("newProductTitle")
            val mainTitle = newProductTitle.optString("mainTitle") ?: ""
            val subTitle = newProductTitle.optString("subTitle") ?: ""
            val topTitle = newProductTitle.optString("topTitle") ?: ""

            val newProductDetail = json.optJSONObject("newProductDetail")
            val newProductDetailTitle = newProductDetail!!.optString("title")
            val newProductDetailInfoJsonArray = newProductDetail.optJSONArray("detailInfo")
            val newProductDetailInfoListLen = newProductDetailInfoJsonArray?.length() ?: 0

            val newProductDetailInfoList = mutableListOf<Triple<String, String, List<Pair<String, Float>>?>>()
            for (i in 0 until newProductDetailInfoListLen) {
                val detailInfoItem = newProductDetailInfoJsonArray!!.optJSONObject(i)
                val titlePicUrl = detailInfoItem.optString("detailUrl") ?: ""
                val tag = detailInfoItem.optString("detailTag") ?: ""
                val detailMsgJsonArray = detailInfoItem.optJSONArray("detailMsg")
                val detailMsgListLen = detailMsgJsonArray?.length() ?: 0

                val detailMsgList = mutableListOf<Pair<String, Float>>()
                for (j in 0 until detailMsgListLen) {
                    val detailMsgItem = detailMsgJsonArray!!.optJSONObject(j)
                    val desc = detailMsgItem.optString("desc") ?: ""
                    // optDouble gives NaN when descTxtSize is missing or not numeric, and toFloat
                    // keeps the NaN. A value such as 14 becomes 14.0f.
                    val descTxtSize = detailMsgItem.optDouble("descTxtSize").toFloat()
                    detailMsgList.add(Pair(desc, descTxtSize))
                }

                // The messages list is always non-null here, and it is empty when detailMsg is
                // absent.
                newProductDetailInfoList.add(Triple(titlePicUrl, tag, detailMsgList.toList()))
            }

            // Reads the same newButtonCard object as newBtnCard and newButtonCard above. These
            // values go to the showButton* fields and stay separate from the buttonCard values in
            // btnStartColor and its siblings.
            val newButtonDetailCard = json.optJSONObject("newButtonCard")
            val showButtonDesc = newButtonDetailCard.optString("buttonDesc") ?: ""
            val showButtonTag = newButtonDetailCard.optString("buttonTag") ?: ""
            val showButtonStartColor = newButtonDetailCard.optString("startColorOfButton") ?: ""
            val showButtonEndColor = newButtonDetailCard.optString("endColorOfButton") ?: ""
            val showButtonTxtColor = newButtonDetailCard.optString("colorOfButtonDesc") ?: ""
            // These three titles repeat the earlier reads from the same object, so both paths
            // store the same values for them.
            val showTopSubTitle = newButtonDetailCard.optString("topSubTitle")
            val showTitleOfChangeCard = newButtonDetailCard.optString("titleOfChangeCard")
            val showSubTitleOfChangeCard = newButtonDetailCard.optString("subTitleOfChangeCard")

            // Every argument here is positional, so the order must match the parameter list
            // exactly. In that order topTitle lands in showProductTagTitle and newHomeVerifyNotice
            // in showVerifyNotice.
            return XFProductInfo(productId, productName, productDesc, productPrice, productGift, operatorType, serviceType, show, verifySwitch, canApplyCardBeforeEnable,
                    cardTagUrl, cardStartColor, cardEndColor, cardTxtColor, btnStartColor, btnEndColor, btnTxt, btnTxtColor, btnTagTxt,
                    featureTitle, featureList.toList(), trafficTitle, trafficBgColor, trafficList.toList(), bannerInfo, rulesTitle, rulesList.toList(),
                    productMsg, verifyNote, homeVerifyTitle, homeVerifyNoticeList.toList(), privacyInfoList.toList(),
                    showProductType, jumpTitle, mainTitle, subTitle, topTitle, newProductDetailTitle, newProductDetailInfoList.toList(),
                    showButtonDesc, showButtonTag, showButtonStartColor, showButtonEndColor, showButtonTxtColor, newHomeVerifyNotice,
                    showTopSubTitle, showTitleOfChangeCard, showSubTitleOfChangeCard)
        }
    }
}

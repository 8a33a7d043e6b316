/*
 * Picks locale-dependent license and privacy addresses for the business hall. getLicense takes the
 * resource configuration's primary language, which getLanguage reduces to zh, in, en or empty, and
 * uses it to choose among the positional arguments of getStringByInternation. getPrivacyUrl
 * instead matches the full default Locale string on non-international builds and returns the
 * English entry on international builds. The two methods read different locale sources, so they
 * can disagree when the default locale is changed separately from the resource configuration.
 */
package com.miui.businesshall.util

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.miui.virtualsim.base.VirtualSimApp
import java.util.Locale

/**
 * @Package: com.miui.businesshall.util
 * @ClassName: BusinessInternationalManager
 */
class BusinessInternationalManager{
    companion object {
        const val LANGUAGES_ZH = "zh"
        const val LANGUAGES_EN = "en"
        const val LANGUAGES_ID = "in"
        /**
         * Compared against Locale.toString(), which joins language and country with an underscore,
         * so these constants include the region part.
         */
        const val LANGUAGES_TW = "zh_TW"
        const val LANGUAGES_US = "en_US"
        const val LANGUAGES_BO = "bo_CN"
        const val LANGUAGES_UG = "ug_CN"
        private const val TAG = "BH-nternationalManager"


        private const val idLicenseUrl ="https://files.example/static/carrier-services-agreement.html"

        private const val enLicenseUrl = "https://files.example/static/carrier-services-agreement.html"

        private const val cnLicenseUrl = "https://files.example/static/carrier-services-agreement.html"

        private var cnPrivacyUrl = "https://privacy.example/business_hall/zh_CN/"

        private var enPrivacyUrl = "https://privacy.example/business_hall/zh_CN/"

        private var twPrivacyUrl = "https://privacy.example/business_hall/zh_CN/"

        private var boPrivacyUrl = "https://privacy.example/business_hall/zh_CN/"

        private var ugPrivacyUrl = "https://privacy.example/business_hall/zh_CN/"

        /**
         * The arguments are passed in the order id, en, cn. With defaultIndex 0, an empty language
         * returns the first one.
         */
        fun getLicense(): String? = getStringByInternation(0,idLicenseUrl, enLicenseUrl, cnLicenseUrl)

        /**
         * Because the whole locale string is matched, "zh_CN" and "en_US" both fall to the else
         * branch, while LANGUAGES_EN matches only a plain "en" locale with no country.
         */
        fun getPrivacyUrl() : String? {
            return if (!isInternational()) {
                when (Locale.getDefault().toString()){
                    LANGUAGES_TW -> twPrivacyUrl
                    LANGUAGES_EN -> enPrivacyUrl
                    LANGUAGES_BO -> boPrivacyUrl
                    LANGUAGES_UG -> ugPrivacyUrl
                    else ->  cnPrivacyUrl
                }
            } else {
                enPrivacyUrl
            }
        }

        /**
         * Arguments are chosen by position: index 0 for zh, 1 for in, 2 for en. An empty language
         * falls to index defaultIndex, and fewer than two arguments yields "".
         */
        private fun getStringByInternation(defaultIndex: Int, vararg stringIds: String): String? {
            if (stringIds.size >= 2) {
                return when (getLanguage()){
                    LANGUAGES_ZH -> stringIds[0]
                    LANGUAGES_ID -> stringIds[1]
                    LANGUAGES_EN -> stringIds[2]
                    else -> stringIds[defaultIndex]
                }
            }
            return ""
        }

        /**
         * The language is reduced by prefix match, so "fr" or "de" become "en" and only an empty
         * language returns "". The result drives the branch chosen in getStringByInternation.
         */
        fun getLanguage(): String? {
            // Configuration.locales exists from API 24 on. Older releases read the single,
            // deprecated locale field.
            val curLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                VirtualSimApp.getInstance().resources.configuration.locales.get(0)
            } else {
                VirtualSimApp.getInstance().resources.configuration.locale
            }
            val language = curLocale.language
            Log.d(TAG, "getLanguage is $language")
            return when {
                TextUtils.isEmpty(language) -> {
                    Log.d(TAG, "getLanguage is  null")
                    ""
                }
                language.startsWith(LANGUAGES_ZH) -> {
                    LANGUAGES_ZH
                }
                language.startsWith(LANGUAGES_ID) -> {
                    LANGUAGES_ID
                }
                else -> {
                    LANGUAGES_EN
                }
            }
        }

        fun isInternational():Boolean {
            return miui.os.Build.IS_INTERNATIONAL_BUILD
        }
    }
}

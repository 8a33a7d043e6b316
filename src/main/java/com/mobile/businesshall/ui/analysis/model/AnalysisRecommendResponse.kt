package com.mobile.businesshall.ui.analysis.model

/**
 * The server's recommendations for the analysis page (location contactTrafficAnalyse). code 0 is
 * success.
 */
data class AnalysisRecommendResponse(
    val code: Int,
    val data: Data?
) {
    data class Data(
        val contactTrafficAnalyses: List<ContactTrafficAnalyse>?
    ) {
        /**
         * One recommendation card. type says which card shows it: "userMonthTraffic" or
         * "appTrafficSort". The target fields say what a tap opens.
         */
        data class ContactTrafficAnalyse(
            val type: String?,
            val title: String?,
            val summary: String?,
            val buttonText: String?,
            val targetType: String?,
            val targetUrl: String?,
            val targetName: String?
        )
    }
}

package com.mobile.businesshall.bean

/**
 * The answer of the older hall's banner request; only the asked-for type is filled.
 */
data class RecommendProductResponse(
    val errCode: Int,
    val errMsg: String?,
    val data: Data?
) {
    val isSucceed: Boolean
        get() = errCode == 0

    data class Data(
        val card2Rec: List<RecommendResponse.Data.ContactNoCard.NoCardItem>?,
        val indexButtonRec: RecommendResponse.Data.ContactRec.RecommendGoodThing?
    )
}

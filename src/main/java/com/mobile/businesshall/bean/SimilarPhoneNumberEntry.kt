/*
 * Holds a similar number, its target number, a type code that defaults to 0, and a tag; toString
 * prints all four.
 */
package com.mobile.businesshall.bean

class SimilarPhoneNumberEntry (
    var similarNumber: String?,
    var targetNumber: String?,
    var type: Int = 0,
    var tag: String?// 标签
    ) {

    override fun toString(): String {
        return "SimilarPhoneNumberEntry(similarNumber=$similarNumber, targetNumber=$targetNumber, type=$type, tag=$tag)"
    }


}

/*
 * Pairs a year and month with that month's order records, which start as an empty list.
 */
package com.mobile.businesshall.bean

import java.util.ArrayList

data class RecordAndDate(
    val year: Int,
    val month: Int,
    val thisMonthRecords: ArrayList<RecordBean.OrderBean> = arrayListOf()
)

/*
 * Groups order records by the year and month of buyTimeLong and builds a flat display list from
 * them. dateRecordList keeps one RecordAndDate per month in first-seen order. mutipleList holds,
 * for each month in that same order, a TitleBean, the month's records and an EndLineBean. The two
 * lists stay aligned only while they change through addDateRecord and resetDateRecord.
 */
package com.mobile.businesshall.bean

import java.util.ArrayList
import java.util.Calendar

class RecordDataByDate {
    /**
     * One shared Calendar is reused for every record, so months follow the default time zone.
     */
    private val calendar = Calendar.getInstance()
    val dateRecordList = ArrayList<RecordAndDate>()
    //展示List
    val mutipleList = ArrayList<BaseRecordBean>()

    //清空
    fun resetDateRecord() {
        dateRecordList.clear()
        mutipleList.clear()
    }

    fun addDateRecord(comeRecords: ArrayList<RecordBean.OrderBean>) {
        comeRecords.forEach { currentRecord ->
            calendar.timeInMillis = currentRecord.buyTimeLong
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            var isExistMonth = false
            // 从展示列表末尾数起的位置：每个月份占 标题 + 记录 + 结束线
            var currentLocationAtMultiple = 0
            //是否有同月份的集合
            //增加到集合中的其中一个项
            for (date in dateRecordList.reversed()) {
                if (date.year == year && date.month == month) {
                    // For example, with a March block of two records followed by an April block of
                    // one, mutipleList has size 7. A new March record skips April, which adds 3 to
                    // the offset, and is inserted at 7-3-1=3, just before March's end line.
                    val realyPosition = mutipleList.size - currentLocationAtMultiple - 1
                    mutipleList.add(realyPosition, currentRecord)
                    date.thisMonthRecords.add(currentRecord)
                    isExistMonth = true
                    break
                }
                currentLocationAtMultiple = date.thisMonthRecords.size + 1 + 1 + currentLocationAtMultiple
            }
            if (!isExistMonth) {
                val lastPositionInMultiple = mutipleList.size
                val newDateBean = RecordAndDate(year, month)
                newDateBean.thisMonthRecords.add(currentRecord)
                dateRecordList.add(newDateBean)
                // These three inserts use the same index, and each pushes the earlier ones right.
                // The new block therefore ends up as title, record, end line.
                mutipleList.add(lastPositionInMultiple, EndLineBean())
                mutipleList.add(lastPositionInMultiple, currentRecord)
                mutipleList.add(lastPositionInMultiple, TitleBean(year, month))

            }
        }


    }
}

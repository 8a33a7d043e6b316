package com.mobile.businesshall.bean

/**
 * 标题，年份、月份
 */
class TitleBean(var year: Int, var month: Int): BaseRecordBean

package com.mobile.businesshall.control.recommend

/**
 * One recommendation shown for a number, kept per month in CacheData.monthCountRecommendMap.
 */
class RecommendRecord

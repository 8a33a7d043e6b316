/*
 * Carries SIM usage data for upload: app package names, per-package traffic and billing figures,
 * and recent package snapshots built from a SimInfo. All fields are mutable with defaults, so an
 * instance can start empty and be filled in later.
 */
package com.mobile.businesshall.bean

data class UploadSimBean(
    var appsTraffic: List<AppInfo> = mutableListOf(),
    var pkgInfos: List<PkgInfo>? = null,
    var recentPkgInfo: Array<RecentPkgInfo>? = null
) {
    data class AppInfo(var packageName: String?)
    data class PkgInfo(
            var isInserted: Boolean = true,
            var operation: String? = null,
            var packageType: Int? = null,
            var totalLimit: Long? = null,
            var monthUsed: Long? = null,
            var remaining: Long? = null,
            var billValue: String? = null,
            var imsi: String? = null,
            var isVsim: Boolean = false,
            var isCurrent: Boolean = false
    )

    /**
     * The usage and bill fields default to null, so an unknown value stays distinct from zero.
     */
    data class RecentPkgInfo(
            var slotId: Int = 0,
            var operation: String = "",
            var packageType: Int = -1,
            var totalLimit: Long? = null,
            var monthUsed: Long? = null,
            var remaining: Long? = null,
            var billValue: String? = null,
            var isVsim: Boolean = false,
            var timeStamp: Long = 0
    ) {
        companion object {
            fun copyFromSimInfo(simInfo: SimInfo): RecentPkgInfo {
                // Arguments map to constructor parameters by position, so reordering either side
                // would silently shift values between fields; timeStamp is not passed and stays 0
                // until the caller sets it.
                return RecentPkgInfo(
                        simInfo.slotId,
                        simInfo.operation,
                        simInfo.packageType,
                        simInfo.totalLimit,
                        simInfo.monthUsed,
                        simInfo.remaining,
                        simInfo.billValue,
                        simInfo.isVsim
                )
            }
        }
    }
}

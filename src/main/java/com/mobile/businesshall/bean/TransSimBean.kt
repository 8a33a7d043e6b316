/*
 * Wraps a list of package entries whose carrier, type, limit and monthly-use fields all default to
 * null.
 */
package com.mobile.businesshall.bean

import java.util.ArrayList

data class TransSimBean(var pkgInfo: ArrayList<PkgInfo>) {

    data class PkgInfo(var  operation: String?=null,
                       var packageType: Int?=null,
                       var totalLimit: Long?=null,
                       var monthUsed: Long?=null
    )
}

/*
 * Holds one ad entry: a type from the TYPE_ constants, an icon, a diversion action, and an
 * optional message and action title.
 */
package com.miui.flow.main

import com.miui.flow.util.XFDiversionHelper

class ADData(val type: Int, val icon: String?, val action: XFDiversionHelper.Diversion, val message: String? = null, val actionTitle: String? =null) {
    companion object {
        const val TYPE_AD1 = 0
        const val TYPE_AD2 = 1
        const val TYPE_BANNER = 2
        const val TYPE_TASK = 3
    }
}

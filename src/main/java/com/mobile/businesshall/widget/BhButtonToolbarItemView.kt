/*
 * Subclass of ButtonToolbarItemView that only replaces the item layout's background with a local
 * selector drawable when the view is constructed.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.util.AttributeSet
import com.mobile.businesshall.R

class BhButtonToolbarItemView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ButtonToolbarItemView(context, attrs, defStyleAttr) {

    init {
        itemLayout.background =
            resources.getDrawable(R.drawable.bh_selector_button_toolbar_item, null)
    }
}

/*
 * Row view showing a status title, a status value and a status time. The title comes from an XML
 * attribute, and the value and time are set from code.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.mobile.businesshall.R

class CardOrderStatusListIem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyles: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyles) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.bh_card_order_status_view_list_item, this)
        val tyAttr =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.CardOrderStatusListIem,
                defStyleAttr,
                defStyles
            )
        val title = tyAttr.getString(R.styleable.CardOrderStatusListIem_ositem_name)
        // An empty or missing attribute leaves the title that the inflated layout already holds.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        tyAttr.recycle()
    }

    /**
     * The value and time setters each write straight to their own text view; neither one touches
     * the title.
     */
    fun setStatusValue(value: String) {
        findViewById<TextView>(R.id.tv_status_value).text = value
    }

    fun setStatusTime(value: String) {
        findViewById<TextView>(R.id.tv_status_time).text = value
    }
}

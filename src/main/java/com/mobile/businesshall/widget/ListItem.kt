/*
 * A RelativeLayout row that inflates a title-and-value layout into itself and can take its title
 * from the cmitem_name XML attribute. Later, setTitle and setValue replace either text, looking
 * the TextView up by id on each call.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.mobile.businesshall.R

class ListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bh_cm_view_list_item, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CmListItem, defStyleAttr, defStyleRes)
        val name = typedArray.getString(R.styleable.CmListItem_cmitem_name)
        // An absent or empty attribute leaves the title the inflated layout already has.
        if (!TextUtils.isEmpty(name)) {
            findViewById<TextView>(R.id.tv_title).setText(name)
        }

        // The typed array is released only after the attribute has been read.
        typedArray.recycle()
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.tv_value).text = value
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }
}

/*
 * Row view that shows a title from an XML attribute and a value set from code, with a button that
 * copies the value to the clipboard. Pressing the button copies the current value text, shows a
 * long toast and records a click event.
 */
package com.mobile.businesshall.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.mobile.businesshall.R
import com.mobile.businesshall.control.EventTracker
import com.miui.common.utils.ToastUtils

class BhCopyListIem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyles: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyles) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.bh_copy_view_list_item, this)
        // Styled attributes are read after inflation so that the inflated title view exists, and
        // are recycled only once the click listener is attached.
        val tyAttr =
            context.obtainStyledAttributes(attrs, R.styleable.BhCopyListIem, defStyleAttr, defStyles)
        findViewById<TextView>(R.id.tv_title).text =
            tyAttr.getString(R.styleable.BhCopyListIem_cpitem_name)
        findViewById<Button>(R.id.copy_btn).setOnClickListener {
            val clipboardManager: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Reads the value view when clicked, not when the view is built, so the copied text is
            // whatever setValue last set; the clip label is null.
            val clipData = ClipData.newPlainText(null, findViewById<TextView>(R.id.tv_value).text)
            clipboardManager.setPrimaryClip(clipData)
            ToastUtils.show(R.string.bh_toast_copy, Toast.LENGTH_LONG)

            // A fresh empty map is passed each time, so the tracked event carries no parameters.
            EventTracker.track("bh_event_click_to_copy", LinkedHashMap())
        }
        tyAttr.recycle()
    }

    /**
     * Changes only the shown value; the next copy-button press picks up the new text.
     */
    fun setValue(value: String) {
        findViewById<TextView>(R.id.tv_value).text = value
    }
}

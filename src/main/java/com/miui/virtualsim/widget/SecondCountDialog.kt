/*
 * A confirmation dialog whose confirm button stays disabled during a countdown that starts when
 * the dialog is shown. show calls flushText, which updates the confirm button's label, background
 * and enabled state, and reposts itself once a second on a main-looper handler while the dialog is
 * showing. dismiss clears pending ticks and resets the counter, so the next show counts down from
 * countMax again. Either button runs its optional callback and then dismisses.
 */
package com.miui.virtualsim.widget

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.miui.virtualsim.R
import miuix.appcompat.app.AlertDialog

class SecondCountDialog(
    context: Context,
    var mTitle: String?,
    var mContent: String?,
    var cancleCallBack: Runnable?,
    var confirmCallBack: Runnable?
) : AlertDialog(context) {
    val TAG = "VS-SecondCountDialog"
    lateinit var view_cancel: TextView
    lateinit var view_confirm: TextView
    lateinit var tv_content : TextView
    lateinit var tv_title : TextView
    val mHandler = Handler(Looper.getMainLooper())
    val countMax = 10
    /**
     * Counts down from countMax toward zero; only dismiss resets it.
     */
    var tmpCount = countMax
    val dialogView: View

    init {
        // Views are inflated and bound here, before onCreate, so the lateinit fields are set
        // before the listeners and flushText use them.
        val v =  layoutInflater.inflate(R.layout.dialog_second_count, null, false)
        setView(v)

        view_cancel = v.findViewById(R.id.view_cancel)
        view_confirm = v.findViewById(R.id.view_confirm)
        tv_content = v.findViewById(R.id.tv_content)
        tv_title = v.findViewById(R.id.tv_title)
        dialogView = v
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view_cancel.setOnClickListener {
            cancleCallBack?.run()
            dismiss()
        }

        view_confirm.setOnClickListener {
            confirmCallBack?.run()
            dismiss()
        }

        tv_title.text = mTitle?: ""
        // Content is parsed as HTML, and LinkMovementMethod makes its links clickable; null or
        // empty content shows as blank.
        tv_content.text = if (mContent.isNullOrEmpty()) "" else Html.fromHtml(mContent)
        tv_content.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun show() {
        super.show()
        flushText()
    }

    fun flushText() {
        // The next tick is scheduled before the label changes. At 10 the button reads 10 and is
        // disabled; after ten ticks the count reaches 0, the button is enabled, and no further
        // tick is posted.
        if (tmpCount != 0) {
            mHandler.postDelayed({
                tmpCount --
                if (isShowing) {
                    flushText()
                }
            }, 1000)
        }
        if (tmpCount > 0) {
            view_confirm.text = "确定($tmpCount)"
            view_confirm.background = context.resources.getDrawable(R.drawable.shape_btn_dark_disable_round_25_bg, null)
            view_confirm.isEnabled = false
        } else {
            view_confirm.text = "确定"
            view_confirm.background =  context.resources.getDrawable(R.drawable.shape_btn_blue_round_25_bg, null)
            view_confirm.isEnabled = true
        }
    }

    override fun dismiss() {
        // Removing all callbacks stops a pending tick from firing after the dialog is closed.
        mHandler.removeCallbacksAndMessages(null)
        tmpCount = countMax
        super.dismiss()
    }
}

/*
 * Bubble tip popup that inflates its layout, exposes the BubbleView, and closes itself 3500 ms
 * after each show. Both show methods restart the dismiss timer on a handler that holds the window
 * only through a weak reference, so a queued message does not keep the window alive. Outside
 * touches also dismiss it.
 */
package com.mobile.businesshall.widget.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.mobile.businesshall.R
import com.mobile.businesshall.widget.BubbleView
import java.lang.ref.WeakReference

/**
 *  气泡提示弹窗
 */
class TipBusinessPopupWindow(mContext: Context) : PopupWindow(mContext) {

    companion object {
        /**
         * The only message code that LeakLessHandler acts on.
         */
        const val MESSAGE_DISMISS = 1
    }

    private var leakLessHandler: LeakLessHandler
    var bubbleView: BubbleView

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.bh_layout_business_guide, null, false)
        contentView = view
        bubbleView = contentView.findViewById(R.id.bubble_view)
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Transparent background, so only the inflated bubble is visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = R.style.bh_guide_popup
        isOutsideTouchable = true

        leakLessHandler = LeakLessHandler(WeakReference(this), Looper.getMainLooper())
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Removing first means a repeated show restarts the 3500 ms countdown instead of stacking
        // a second dismiss.
        leakLessHandler.removeMessages(MESSAGE_DISMISS)
        leakLessHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, 3500L)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        leakLessHandler.removeMessages(MESSAGE_DISMISS)
        leakLessHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, 3500L)
    }

    private class LeakLessHandler(var windowWeakRef: WeakReference<PopupWindow>, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_DISMISS) {
                val window = windowWeakRef.get()
                if (window != null) {
                    // Any exception from dismiss is caught and ignored.
                    kotlin.runCatching {
                        if (window.isShowing) window.dismiss()
                    }
                }
            }
        }
    }
}

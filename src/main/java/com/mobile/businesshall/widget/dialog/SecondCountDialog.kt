/*
 * Shows a confirm dialog whose confirm button stays disabled while a per-second countdown runs.
 * The constructor inflates the layout and looks up the views. onCreate then wires the two buttons
 * and fills in the title and content. show() starts the countdown through flushText, which
 * reschedules itself on the main-thread handler. dismiss() cancels any pending tick and resets the
 * counter, so the next show starts over from countMax.
 */
package com.mobile.businesshall.widget.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.mobile.businesshall.R
import miuix.appcompat.app.AlertDialog

class SecondCountDialog : AlertDialog {
    val TAG = "BH-FirstOrFaultPurchaseDialog"
    val inflate: View
    val mHandler = Handler(Looper.getMainLooper())
    var mTitle: CharSequence? = null
    var mContent: CharSequence? = null
    val countMax = 10         //10秒倒计时
    /**
     * Counts down from countMax to 0; when it reaches 0, flushText enables the confirm button.
     */
    var remainingTicks = countMax
    lateinit var view_cancel: TextView
    lateinit var view_confirm: TextView
    lateinit var tv_content: TextView
    lateinit var tv_title: TextView
    /**
     * Both callbacks are optional; each runs before the dialog dismisses itself.
     */
    var cancleCallBack: Runnable? = null
    var confirmCallBack: Runnable? = null


    constructor(
        context: Context,
        mTitle: CharSequence?,
        mContent: CharSequence?,
        cancleCallBack: Runnable?,
        confirmCallBack: Runnable?
    ) : super(context) {
        this.mTitle = mTitle
        this.mContent = mContent
        this.cancleCallBack = cancleCallBack
        this.confirmCallBack = confirmCallBack

        inflate = layoutInflater.inflate(R.layout.bh_dialog_second_count, null, false)
        setView(inflate)

        view_cancel = inflate.findViewById(R.id.view_cancel)
        view_confirm = inflate.findViewById(R.id.view_confirm)

        tv_content = inflate.findViewById(R.id.tv_content)
        tv_title = inflate.findViewById(R.id.tv_title)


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

        tv_title.text = mTitle ?: ""

        tv_content.text = mContent ?: ""
        // Lets links in the content text respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance())
    }

    override fun show() {
        super.show()
        flushText()
    }

    /**
     * Trace: at show, remainingTicks is 10, so the button reads (10) and is disabled while a tick
     * is queued. Each second decrements the count and redraws. At 10 seconds the count is 0: no
     * tick is queued, and the button is enabled with a plain label.
     */
    fun flushText() {
        if (remainingTicks != 0){
            mHandler.postDelayed({
                  remainingTicks--
                if (isShowing){
                    flushText()
                }
            },1000)
        }


        if (remainingTicks > 0){
            view_confirm.text = "确定($remainingTicks)"
            view_confirm.background = context.getResources().getDrawable(R.drawable.bh_selector_dark_disable_round_25, null)
            view_confirm.isEnabled = false
        }else{
            view_confirm.text = "确定"
            view_confirm.background = context.getResources().getDrawable(R.drawable.bh_selector_blue_round_25, null)
            view_confirm.isEnabled = true
        }
    }

    override fun dismiss() {
        // Clears queued ticks so a later show does not run two countdowns at once.
        mHandler.removeCallbacksAndMessages(null)
        remainingTicks = countMax
        super.dismiss()
    }
}

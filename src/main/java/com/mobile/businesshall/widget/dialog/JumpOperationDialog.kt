/*
 * Shows a carrier icon and title briefly, then runs a jump action. show schedules the jump 1200 ms
 * later on the main thread. dismiss clears every pending callback on the handler, so closing early
 * cancels the jump. setSimInfo fills the icon and title from the operator code.
 */
package com.mobile.businesshall.widget.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimInfo

import miuix.appcompat.app.AlertDialog

class JumpOperationDialog(context: Context) : AlertDialog(context) {
    lateinit var iv_icon: ImageView
    lateinit var tv_title: TextView
    val inflate: View
    val handler = Handler(Looper.getMainLooper())
    private var jumpRunnable: Runnable? = null

    init {
        inflate = LayoutInflater.from(context).inflate(R.layout.bh_dialog_jump_operation, null, false)
        setView(inflate)
        iv_icon = inflate.findViewById(R.id.iv_icon)
        tv_title = inflate.findViewById(R.id.tv_title)
    }

    override fun show() {
        super.show()
        // jumpRunnable is read when the delay ends, so setJumpRunnable may still be called after
        // show within that time.
        handler.postDelayed({
            jumpRunnable?.run()
            dismiss()
        }, 1200)
    }

    override fun dismiss() {
        // With null, every callback and message on this handler is removed, including the pending
        // jump.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    fun setOperationIcon(@DrawableRes icon: Int?) {
        icon?.also {
            iv_icon.setImageResource(it)
        }

    }

    fun setOperationTitle(title: String) {
        tv_title.text = title
    }

    fun setSimInfo(simInfo: SimInfo) {

        // Only CU and CMCC have icons; other codes pass null, which leaves the icon from the
        // layout unchanged.
        val defaultIcon = when (simInfo.operation) {
            "CU" -> R.drawable.bh_ic_cu
            "CMCC" -> R.drawable.bh_ic_cmcc
            else -> null

        }

        setOperationIcon(defaultIcon)
        var defaultTitle = context.resources.getString(R.string.bh_will_open)

        defaultTitle = String.format(
            defaultTitle, when (simInfo.operation) {
                "CU" -> context.resources.getString(R.string.bh_cu)
                "CMCC" -> context.resources.getString(R.string.bh_cmcc)
                else -> context.resources.getString(R.string.bh_other_operator)

            }
        )
        setOperationTitle(defaultTitle)

    }

    fun setJumpRunnable(runnable: Runnable) {
        jumpRunnable = runnable
    }
}

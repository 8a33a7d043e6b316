package com.mobile.businesshall.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.mobile.businesshall.R
import com.mobile.businesshall.constants.BusinessConstant
import java.lang.ref.WeakReference

/**
 * The one-time guide tip on the hall's home page.
 */
object GuideHelper {

    /**
     * Adds the tip on top of the home root unless it was dismissed before
     * (BusinessConstant.PreferenceKey.NEED_SHOW_GUIDE_TIP). A tap removes it for good. Nothing
     * happens when the page is already gone.
     */
    @JvmStatic
    fun showGuide(contextRef: WeakReference<Context>, rootRef: WeakReference<RelativeLayout?>) {
        val context = contextRef.get() ?: return
        val root = rootRef.get() ?: return
        if (!PreferenceUtils.get(BusinessConstant.PreferenceKey.NEED_SHOW_GUIDE_TIP, true)) {
            return
        }
        if (root.findViewById<View>(R.id.bh_guide_tip) != null) {
            return
        }
        val tip = LayoutInflater.from(context).inflate(R.layout.bh_layout_guide_tip, root, false)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        tip.setOnClickListener {
            root.removeView(it)
            PreferenceUtils.put(BusinessConstant.PreferenceKey.NEED_SHOW_GUIDE_TIP, false)
        }
        root.addView(tip, params)
    }
}

/*
 * Click handler that opens the target in a shared ContactTrafficAnalyse holder through the anchor
 * view's context, without logging any tracking event.
 */
package com.miui.businesshall.analysis.ui

import android.view.View
import com.mobile.businesshall.ui.analysis.model.AnalysisRecommendResponse
import com.miui.businesshall.util.RedirectUtil
import kotlin.jvm.internal.Ref

internal class MonthUsageViewFetchActivityInfoCallbackLambda2(private val anchorView:
        View, private val ref: Ref.ObjectRef<AnalysisRecommendResponse.Data.ContactTrafficAnalyse>) : View.OnClickListener {
    override fun onClick(it: View) {
        // ref.element is read on each click, so any item put in the holder later is the one used.
        RedirectUtil.instance.redirect(anchorView.context,
                ref.element.targetType,
                ref.element.targetUrl,
                ref.element.targetName)
    }
}

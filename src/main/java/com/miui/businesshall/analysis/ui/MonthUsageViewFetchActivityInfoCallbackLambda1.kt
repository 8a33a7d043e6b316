package com.miui.businesshall.analysis.ui

import android.view.View
import com.miui.businesshall.analysis.model.AnalysisRecommendResponse
import com.miui.businesshall.util.RedirectUtil
import kotlin.jvm.internal.Ref

/**
 * Reads ref.element at click time, so reassigning the shared holder later changes the target.
 */
internal class MonthUsageViewFetchActivityInfoCallbackLambda1(private val anchorView:
        View, private val ref: Ref.ObjectRef<AnalysisRecommendResponse.Data.ContactTrafficAnalyse>) : View.OnClickListener {
    override fun onClick(it: View) {
        RedirectUtil.instance.redirect(anchorView.context,
                ref.element.redirectType,
                ref.element.redirectURL,
                ref.element.redirectTitle)
        // Tracks after redirecting, under bh_key_analysis_banner.
        RedirectUtil.instance.track(ref.element.productTitle, "bh_key_analysis_banner")
    }
}

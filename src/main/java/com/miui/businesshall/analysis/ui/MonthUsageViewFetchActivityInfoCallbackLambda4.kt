/*
 * Click handler that redirects to the target in a shared ContactTrafficAnalyse holder via the
 * anchor view's context and records nothing.
 */
package com.miui.businesshall.analysis.ui

import android.view.View
import com.mobile.businesshall.ui.analysis.model.AnalysisRecommendResponse
import com.miui.businesshall.util.RedirectUtil
import kotlin.jvm.internal.Ref

internal class MonthUsageViewFetchActivityInfoCallbackLambda4(private val anchorView:
        View, private val ref: Ref.ObjectRef<AnalysisRecommendResponse.Data.ContactTrafficAnalyse>) : View.OnClickListener {
    override fun onClick(it: View) {
        // The holder is read at click time rather than at construction, so it reflects the latest
        // assigned item.
        RedirectUtil.instance.redirect(anchorView.context,
                ref.element.targetType,
                ref.element.targetUrl,
                ref.element.targetName)
    }
}

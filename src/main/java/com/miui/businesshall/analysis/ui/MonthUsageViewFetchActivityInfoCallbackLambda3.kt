/*
 * Click handler that redirects to the target in a shared ContactTrafficAnalyse holder using the
 * anchor view's context, then records a tracking event under the banner key.
 */
package com.miui.businesshall.analysis.ui

import android.view.View
import com.mobile.businesshall.ui.analysis.model.AnalysisRecommendResponse
import com.miui.businesshall.util.RedirectUtil
import kotlin.jvm.internal.Ref

internal class MonthUsageViewFetchActivityInfoCallbackLambda3(private val anchorView:
        View, private val ref: Ref.ObjectRef<AnalysisRecommendResponse.Data.ContactTrafficAnalyse>) : View.OnClickListener {
    override fun onClick(it: View) {
        RedirectUtil.instance.redirect(anchorView.context,
                ref.element.targetType,
                ref.element.targetUrl,
                ref.element.targetName)
        // Logging follows the redirect call, so it is skipped if redirect throws; the title names
        // the event.
        RedirectUtil.instance.track(ref.element.title, "bh_key_analysis_banner")
    }
}

/*
 * Builds the about page from a fixed layout: onCreateView only inflates it, and onViewCreated
 * fills in the version text and gives each row its own click handler. Four rows pass a title
 * string and a URL to BusinessCommonUtils.startWebView, and two start activities of this package.
 * No state is kept, so each new view gets every handler again.
 */
package com.mobile.businesshall.ui.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.BaseFragment
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.constants.BusinessConstant
import com.miui.businesshall.util.BusinessInternationalManager
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.CommonUtil

/**
 * About the business hall: its version, its agreements, and the pages for permissions, page style
 * and customer service.
 */
class AboutFragment : BaseFragment<BasePresenter?>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bh_fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view's context is used both for the version lookup and by every click handler below.
        val context = view.context
        view.findViewById<TextView>(R.id.tv_version).text =
            getString(R.string.bh_about_version, CommonUtil.getVersionName(context) ?: "")
        view.findViewById<View>(R.id.layout_user_agreement).setOnClickListener {
            // The agreement and privacy URLs are read from BusinessInternationalManager when the
            // row is tapped, not when the view is built.
            BusinessCommonUtils.startWebView(context, getString(R.string.bh_user_agreement), BusinessInternationalManager.getLicense())
        }
        view.findViewById<View>(R.id.layout_privacy_policy).setOnClickListener {
            BusinessCommonUtils.startWebView(context, getString(R.string.bh_privacy_policy), BusinessInternationalManager.getPrivacyUrl())
        }
        view.findViewById<View>(R.id.layout_qualification).setOnClickListener {
            BusinessCommonUtils.startWebView(
                context, getString(R.string.bh_qualification), BusinessConstant.URL.QUALIFICATION_PHOTOS_URL
            )
        }
        // The permission and style rows start activities of this same package with explicit
        // intents instead of opening a web page.
        view.findViewById<View>(R.id.layout_permission).setOnClickListener {
            startActivity(Intent(context, BusinessPermissionMgrActivity::class.java))
        }
        view.findViewById<View>(R.id.layout_style).setOnClickListener {
            startActivity(Intent(context, BhStyleChangeActivity::class.java))
        }
        view.findViewById<View>(R.id.layout_customer_service).setOnClickListener {
            BusinessCommonUtils.startWebView(
                context, getString(R.string.bh_customer_service), BusinessConstant.URL.CUSTOMER_SERVICE_URL
            )
        }
    }
}

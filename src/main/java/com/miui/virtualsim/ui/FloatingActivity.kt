/*
 * Shows one of two screens in a floating window, chosen by the "viewType" intent extra: an order
 * list fragment placed in the content view, or a traffic purchase dialog shown over the window.
 * Either way, the action bar gets a close button that finishes the activity. On configuration
 * changes, the window switches floating mode on or off from the screen status and has the order
 * list redo its layout. mViewType is set in onCreate and read again there.
 */
package com.miui.virtualsim.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.miui.virtualsim.R
import com.miui.virtualsim.model.BannerInfo
import com.miui.virtualsim.model.ProductGroupInfo
import com.miui.virtualsim.utils.NetworkUtils2
import com.miui.virtualsim.utils.reflection.ToolCompat
import com.miui.virtualsim.view.TrafficPurchaseDialog

class FloatingActivity : BaseActivity() {

    /**
     * Empty when the extra is missing, and then no screen is added; onConfigurationChanged reads
     * it to decide which fragment to refresh.
     */
    protected lateinit var mViewType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        setNeedHorizontalPadding(false)
        super.onCreate(savedInstanceState)

        intent?.let {
            mViewType = it.getStringExtra("viewType") ?: ""

            if (!TextUtils.isEmpty(mViewType)) {
                addFragment(mViewType)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Floating mode is turned off only for the one-third-landscape and half-portrait screen
        // states; every other state keeps the window floating.
        if (ToolCompat.ONE_THIRD_SCREEN_LANDSCAPE != ToolCompat.getScreenStatus(this)
            && ToolCompat.HALF_SCREEN_PORTRAIT != ToolCompat.getScreenStatus(this)
        ) {
            setFloatingWindowMode(true)
        } else {
            setFloatingWindowMode(false)
        }
        // Nothing to refresh when the content view holds no fragment, as in the traffic-dialog
        // case.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            return
        }
        when (mViewType) {
            "orderView" -> {
                val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
                (fragment as OrderListFragment).refreshLayout()
            }
        }
    }

    fun addFragment(viewType: String) {
        when (viewType) {
            "orderView" -> {
                val bannerInfo = intent?.getSerializableExtra("bannerInfo") as BannerInfo?

                val orderListFragment = OrderListFragment()
                orderListFragment.setBannerInfo(bannerInfo)
                // Keeps a second OrderListFragment from being stacked when one is already in the
                // content view, such as one the fragment manager restored after the activity was
                // recreated.
                if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
                    supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, orderListFragment)
                        .commit()
                }
            }
            "trafficDialog" -> {
                // A missing groupInfo extra finishes the activity at once, since the dialog has
                // nothing to show.
                val groupInfo = intent?.getSerializableExtra("groupInfo") as ProductGroupInfo?
                groupInfo?.let {
                    val area = intent?.getStringExtra("area")
                    val needVerify = intent?.getBooleanExtra("needVerify", false) ?: false

                    // TrafficPurchaseDialog is a dialog window, not a fragment: it is shown over
                    // this floating window, and closing it closes the window.
                    val dialog = TrafficPurchaseDialog(this, groupInfo, area, needVerify)
                    dialog.setOnDismissListener { finish() }
                    dialog.show()
                } ?: kotlin.run { finish() }

                appCompatActionBar?.setTitle(getString(R.string.traffic_confirm_order))
            }
        }
        // Both view types get a start-view close button whose icon matches dark or light mode; the
        // up arrow is turned off so only this button shows.
        val discard = ImageView(this)
        if (NetworkUtils2.isDarkMode(this)) {
            discard.setImageResource(R.drawable.miuix_appcompat_action_button_discard_dark)
        } else {
            discard.setImageResource(R.drawable.miuix_appcompat_action_button_discard_light)
        }
        appCompatActionBar?.setDisplayHomeAsUpEnabled(false);
        appCompatActionBar?.setStartView(discard)
        discard.setOnClickListener { finish() }
    }
}

/*
 * Shows the details of an order identified by the orderId and orderType intent extras, and closes
 * at once if either is missing. onCreate hands these extras to an OrderDetailPresenter, starts
 * loading, and sets up a transparent title bar that fades in as the page scrolls. bindOrderDetail
 * fills the status panel and rows and reveals the content. showErrorState shows an error panel
 * whose reload button calls loadData again. The hotline icon is always hidden on this screen.
 */
package com.mobile.businesshall.ui.order.orderdetail

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.bean.OrderDetailBean
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.utils.StatusBarUtils
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.widget.BhCopyListIem
import com.mobile.businesshall.widget.ListItem

class BhNormalOrderDetailActivity : AbstractPaddingActivity<OrderDetailPresenter>() {
    private val logTag = "OrderDetailActivity"
    /**
     * Both extras are required; orderType also picks the product row title in bindOrderDetail.
     */
    private var orderId: String? = null
    private var orderType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_order_normal_detail)
        applyPanelPadding()
        setPaddingEnabled(false)
        orderId = intent.getStringExtra("orderId")
        orderType = intent.getStringExtra("orderType")
        // A null or empty extra ends the activity before any presenter is set, so every remaining
        // step of onCreate is skipped.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
            finish()
            return
        }
        setPresenter(OrderDetailPresenter(this, orderId!!, orderType!!))
        presenter?.loadData()
        findViewById<ImageView>(R.id.back).setOnClickListener { v -> this.onBackClick(v) }
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(applicationContext, 0)
        findViewById<FrameLayout>(R.id.title_part).setPadding(0, statusBarHeight, 0, 0)
        // Grows the bar by the status bar height and pads its top by the same amount, so its
        // content sits below the status bar.
        findViewById<FrameLayout>(R.id.title_part).layoutParams = findViewById<FrameLayout>(R.id.title_part).layoutParams.apply { height += statusBarHeight }
        findViewById<FrameLayout>(R.id.title_part).background = ColorDrawable(resources.getColor(R.color.bh_white_daynight, null))
        findViewById<FrameLayout>(R.id.title_part).background.alpha = 0
        findViewById<NestedScrollView>(R.id.scroll).setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY) })
        findViewById<ImageView>(R.id.hotline).visibility = View.GONE
    }

    private fun onBackClick(v: View) {
        finish()
    }

    // Fades the title bar in as the content scrolls past half of its height.
    private fun onScrollChanged(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Uses the bar's measured height, so a bar not yet laid out has height 0 and always takes
        // this branch, never dividing by zero. Example with height 200: scrollY 50 gives alpha
        // (255*50/200).toInt() = 63. From scrollY 100 on, the bar is opaque and the title shows.
        if (scrollY >= findViewById<FrameLayout>(R.id.title_part).height / 2f) {
            findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.title_part).background.alpha = 255
            findViewById<ImageView>(R.id.back).setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
        } else {
            findViewById<FrameLayout>(R.id.title_part).background.alpha = (255f * scrollY / findViewById<FrameLayout>(R.id.title_part).height).toInt()
            findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            findViewById<ImageView>(R.id.back).setImageResource(R.drawable.bh_action_bar_back_white)
        }
    }

    /**
     * Twice the normal padding on left and right, with top and bottom kept; onConfigurationChanged
     * runs it again for the new configuration.
     */
    fun applyPanelPadding() {
        findViewById<LinearLayout>(R.id.statusPanel).setPadding(resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.statusPanel).paddingTop, resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.statusPanel).paddingBottom)
        findViewById<LinearLayout>(R.id.layout_list_item).setPadding(resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.layout_list_item).paddingTop, resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.layout_list_item).paddingBottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyPanelPadding()
    }

    fun bindOrderDetail(orderInfo: OrderDetailBean.OrderDetailInfo) {
        findViewById<View>(R.id.scroll)?.visibility = View.VISIBLE
        findViewById<View>(R.id.top_bg)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.bh_action_bar_back_white)
        findViewById<View>(R.id.loading_part)?.visibility = View.GONE
        findViewById<View>(R.id.error_part)?.visibility = View.GONE
        findViewById<TextView>(R.id.titleTv)?.text = orderInfo.orderStatusName
        findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        var background = getDrawable(R.drawable.bh_card_order_level)
        if (background is LevelListDrawable) {
            // orderOrdering maps to level 0, orderSuccess to 1, and every other status, null
            // included, to 3.
            background.level = when (orderInfo.orderStatus) {
                "orderOrdering" -> 0
                "orderSuccess" -> 1
                else -> 3
            }
            // The panel background is replaced only when the drawable is a level-list; otherwise
            // the layout's own background stays.
            findViewById<LinearLayout>(R.id.statusPanel).background = background
        }
        findViewById<TextView>(R.id.tv_orderStatus).text = orderInfo.orderStatusName
        findViewById<TextView>(R.id.tv_orderDesc).text = orderInfo.orderStatusDesc
        findViewById<BhCopyListIem>(R.id.li_orderId).setValue(StringUtils.orDefault(orderInfo.orderId))
        findViewById<ListItem>(R.id.li_operatorName).setValue(StringUtils.orDefault(orderInfo.operatorName))
        findViewById<ListItem>(R.id.li_buyTime).setValue(StringUtils.orDefault(orderInfo.buyTime))
        findViewById<ListItem>(R.id.li_paidFee).setValue(StringUtils.orDefault(orderInfo.paidFee))
        findViewById<ListItem>(R.id.li_phoneNum).setValue(StringUtils.orDefault(orderInfo.phoneNumber))
        // The product row title depends on orderType: recharge gets the charge-name label, and any
        // other type gets the traffic-package label.
        findViewById<ListItem>(R.id.li_productName).setTitle(if ("recharge" == orderType) getString(R.string.bh_text_charge_name) else getString(R.string.bh_text_traffic_package))
        findViewById<ListItem>(R.id.li_productName).setValue(StringUtils.orDefault(orderInfo.productName))
    }

    /**
     * Shows the error panel and hides the content, header background and loading view. These
     * lookups are not null-safe, so each of these ids must exist in the layout.
     */
    fun showErrorState() {
        findViewById<LinearLayout>(R.id.error_part).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
        findViewById<View>(R.id.top_bg).visibility = View.GONE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
        findViewById<RelativeLayout>(R.id.loading_part).visibility = View.GONE
        // setOnClickListener replaces any earlier listener on repeated errors, and reload reuses
        // the presenter set in onCreate.
        findViewById<Button>(R.id.btn_reload).setOnClickListener { v -> this.onReloadClick(v) }
        ViewUtils.applyTouchEffect(findViewById<Button>(R.id.btn_reload))
    }

    private fun onReloadClick(v: View) {
        presenter?.loadData()
    }
}

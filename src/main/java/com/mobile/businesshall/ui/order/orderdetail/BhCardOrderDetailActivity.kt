/*
 * Shows the details of a card order. onCreate builds the screen, starts a presenter load, and
 * sizes a transparent title bar to sit under the status bar. bindOrderInfo fills the status panel
 * and list rows, then hides the loading and error views and shows the content. showErrorState does
 * the reverse and wires a reload button that runs loadData again on the same presenter. The title
 * bar's layout params object is shared with the scroll listener, so the fade is measured against
 * the bar height including the status bar.
 */
package com.mobile.businesshall.ui.order.orderdetail

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LevelListDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.bean.CardOrderDetailBean
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.utils.StatusBarUtils
import com.mobile.businesshall.widget.BhCopyListIem
import com.mobile.businesshall.widget.CardOrderStatusListIem
import com.mobile.businesshall.widget.ListItem

class BhCardOrderDetailActivity : AbstractPaddingActivity<CardOrderDetailPresenter>() {
    val logTag = "CardOrderDetailActivity"
    /**
     * Created in onCreate instead of being passed to setPresenter; the reload button calls
     * loadData on this same instance.
     */
    private lateinit var orderPresenter: CardOrderDetailPresenter
    private lateinit var actionBarPart: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_order_card_detail)
        setPaddingEnabled(false)
        applyPanelPadding()
        orderPresenter = CardOrderDetailPresenter(this)
        orderPresenter.loadData()
        findViewById<ImageView>(R.id.back).setOnClickListener { v -> this.onBackClick(v) }
        actionBarPart = findViewById<FrameLayout>(R.id.title_part)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(applicationContext, 0)
        val params = actionBarPart.layoutParams
        // Grows the bar by the status bar height and pads its top by the same amount, so its
        // content sits below the status bar. The scroll listener reads this same params object
        // later, so the fade threshold includes this extra height.
        params.height += statusBarHeight
        actionBarPart.setPadding(0, statusBarHeight, 0, 0)
        actionBarPart.layoutParams = params
        actionBarPart.background = ColorDrawable(resources.getColor(R.color.bh_white_daynight))
        // The bar starts fully transparent over the header, and onScrollChanged raises this alpha
        // as the page scrolls.
        actionBarPart.background.alpha = 0
        findViewById<NestedScrollView>(R.id.scroll).setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> onScrollChanged(params, v, scrollX, scrollY, oldScrollX, oldScrollY) })
    }

    private fun onBackClick(v: View) {
        finish()
    }

    // Fades the title bar in as the content scrolls past half of its height.
    private fun onScrollChanged(params: ViewGroup.LayoutParams, v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Example with params.height 200: scrollY 50 gives alpha 255*50/200 = 63 by integer
        // division. Above scrollY 100 the bar is opaque, the title shows and both icons switch to
        // their dark variants.
        if (scrollY > params.height / 2f) {
            findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            actionBarPart.background.alpha = 255
            findViewById<ImageView>(R.id.back).setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
            findViewById<ImageView>(R.id.hotline).setImageResource(R.drawable.hotline_black)
        } else {
            actionBarPart.background.alpha = (255 * scrollY) / params.height
            findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            findViewById<ImageView>(R.id.back).setImageResource(R.drawable.bh_action_bar_back_white)
            findViewById<ImageView>(R.id.hotline).setImageResource(R.drawable.hotline_white)
        }
    }

    /**
     * Sets left and right padding to twice the normal padding dimension and keeps each panel's
     * current top and bottom padding. onConfigurationChanged runs this again so the dimension is
     * read for the new configuration.
     */
    fun applyPanelPadding() {
        findViewById<LinearLayout>(R.id.statusPanel).setPadding(resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.statusPanel).paddingTop, resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.statusPanel).paddingBottom)
        findViewById<LinearLayout>(R.id.layout_list_item).setPadding(resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.layout_list_item).paddingTop, resources.getDimension(R.dimen.bh_normal_padding_double).toInt(), findViewById<LinearLayout>(R.id.layout_list_item).paddingBottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyPanelPadding()
    }

    /**
     * Fills every row from orderInfo, with nullable fields falling back to an empty string. The
     * exceptions are contact name, phone and address, which show the bh_none text when null or
     * empty.
     */
    fun bindOrderInfo(orderInfo: CardOrderDetailBean.CardOrderDetailInfo) {
        findViewById<View>(R.id.scroll)?.visibility = View.VISIBLE
        findViewById<View>(R.id.top_bg)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.bh_action_bar_back_white)
        findViewById<View>(R.id.loading_part)?.visibility = View.GONE
        findViewById<View>(R.id.error_part)?.visibility = View.GONE
        findViewById<TextView>(R.id.titleTv)?.text = orderInfo.banner
        // The banner is set as title text but kept hidden until onScrollChanged reveals it.
        findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        val mobile = orderInfo.customerService
        // Without a customer service number the hotline icon gets no click listener, so tapping it
        // does nothing.
        if (mobile.isNullOrEmpty().not()) {
            findViewById<ImageView>(R.id.hotline).setOnClickListener { v -> this.dialMobile(mobile!!, v) }
        }
        var background = resources.getDrawable(R.drawable.bh_card_order_level, null)
        if (background is LevelListDrawable) {
            // Statuses 0, 1 and 2 keep their own level, and any other value, such as 5 or a
            // negative code, maps to level 3. The level picks which item the level-list drawable
            // draws.
            background.level = when (orderInfo.orderStatus) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> 3
            }
        }
        findViewById<LinearLayout>(R.id.statusPanel)?.background = background
        findViewById<TextView>(R.id.tv_orderStatus).text = orderInfo.banner
        findViewById<TextView>(R.id.tv_orderDesc).text = orderInfo.bannerDesc
        findViewById<CardOrderStatusListIem>(R.id.li_orderStatus).setStatusTime(orderInfo.orderStatusTime ?: "")
        findViewById<CardOrderStatusListIem>(R.id.li_orderStatus).setStatusValue(orderInfo.orderDesc ?: "")
        // Both express rows are hidden when the express name is null or empty, even if a tracking
        // number is present.
        if (TextUtils.isEmpty(orderInfo.expressName)) {
            findViewById<ListItem>(R.id.li_expressName).visibility = View.GONE
            findViewById<ListItem>(R.id.li_expressNum).visibility = View.GONE
        } else {
            findViewById<ListItem>(R.id.li_expressName).setValue(orderInfo.expressName ?: "")
            findViewById<ListItem>(R.id.li_expressNum).setValue(orderInfo.expressNo ?: "")
        }
        val defValue = getString(R.string.bh_none)
        findViewById<ListItem>(R.id.li_connectName).setValue(if (TextUtils.isEmpty(orderInfo.connectName)) defValue else orderInfo.connectName ?: "")
        findViewById<ListItem>(R.id.li_connectNum).setValue(if (TextUtils.isEmpty(orderInfo.phoneNumber)) defValue else orderInfo.phoneNumber ?: "")
        findViewById<ListItem>(R.id.li_address).setValue(if (TextUtils.isEmpty(orderInfo.address)) defValue else orderInfo.address ?: "")
        findViewById<ListItem>(R.id.li_orderName).setValue(orderInfo.packName ?: "")
        findViewById<BhCopyListIem>(R.id.li_orderId).setValue(orderInfo.orderId ?: "")
        findViewById<ListItem>(R.id.li_paidFee).setValue(orderInfo.payPrice ?: "")
        findViewById<ListItem>(R.id.li_orderPrice).setValue(orderInfo.packPrice ?: "")
        findViewById<ListItem>(R.id.li_buyTime).setValue(orderInfo.orderTime ?: "")
    }

    // Opens the dialer only for a hotline made of digits.
    private fun dialMobile(mobile: String, v: View) {
        // Only a string made entirely of digits is dialed; a value with a plus sign, space or dash
        // does nothing. ACTION_DIAL opens the dialer with the number filled in but does not place
        // the call.
        if (mobile.matches("[0-9]+".toRegex())) {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.fromParts("tel", mobile, null)
            }
            startActivity(intent)
        }
    }

    /**
     * Reverses bindOrderInfo: shows the error panel, hides the content, header background and
     * loading view, and uses the dark back icon since the header image is hidden.
     */
    fun showErrorState() {
        findViewById<LinearLayout>(R.id.error_part)?.visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.scroll)?.visibility = View.GONE
        findViewById<View>(R.id.top_bg)?.visibility = View.GONE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
        findViewById<RelativeLayout>(R.id.loading_part)?.visibility = View.GONE
        // setOnClickListener replaces any earlier listener, so repeated errors leave a single
        // handler, and reload reuses the presenter made in onCreate.
        findViewById<Button>(R.id.btn_reload).setOnClickListener { v -> this.onReloadClick(v) }
        ViewUtils.applyTouchEffect(findViewById<Button>(R.id.btn_reload))
    }

    private fun onReloadClick(v: View) {
        orderPresenter.loadData()
    }
}

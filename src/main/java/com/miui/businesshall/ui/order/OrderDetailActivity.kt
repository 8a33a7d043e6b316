/*
 * Shows the details of one order, picked by the orderId and orderType intent extras, under a title
 * bar that fades in as the content scrolls. onCreate checks the extras, builds an
 * OrderDetailPresenter with them and asks it to load. showData fills the status panel and list
 * rows from an OrderDetailInfo. showNetErrorPage swaps in the error panel with a reload button
 * that asks the presenter to load again, and both methods hide the loading panel.
 */
package com.miui.businesshall.ui.order

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.miui.businesshall.base.BaseActivity
import com.mobile.businesshall.bean.OrderDetailBean.OrderDetailInfo
import com.mobile.businesshall.widget.BhCopyListIem
import com.mobile.businesshall.widget.ListItem
import com.miui.common.folme.FolmeUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.AppConstants
import com.mobile.businesshall.utils.StatusBarUtils
import com.mobile.businesshall.utils.StringUtils

class OrderDetailActivity : BaseActivity<OrderDetailPresenter>() {

    private val TAG = "OrderDetailActivity"
    private lateinit var mActionBarPart: FrameLayout

    private var mOrderId: String? = null
    private var mOrderType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_order_detail)

        mOrderId = intent.getStringExtra("orderId")
        mOrderType = intent.getStringExtra("orderType")

        // Both extras are required, and the return after finish() matters: without it the non-null
        // assertions below would throw on a null id or type.
        if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mOrderType)) {
            finish()
            return
        }

        mPresenter = OrderDetailPresenter(this, mOrderId!!, mOrderType!!)
        mPresenter?.loadData()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        mActionBarPart = findViewById<View>(R.id.title_part) as FrameLayout
        // Extend the title bar under the status bar
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(applicationContext, 0)
        // This is the same object the scroll listener captures below, so its fade threshold
        // includes the status bar height.
        val layoutParams = mActionBarPart.layoutParams
        layoutParams.height += statusBarHeight
        // Top padding equal to the added height keeps the back button and title below the status
        // bar.
        mActionBarPart.setPadding(0, statusBarHeight, 0, 0)
        mActionBarPart.layoutParams = layoutParams
        mActionBarPart.background = ColorDrawable(resources.getColor(R.color.bh_white_daynight))
        // Starting fully transparent lets the header background show through until the user
        // scrolls.
        mActionBarPart.background.alpha = 0;
        val scroll = findViewById<NestedScrollView>(R.id.scroll)
        // Fade in the title bar background while the content scrolls under it
        scroll.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > layoutParams.height) {
                // Past the bar's full height the bar becomes opaque and shows the title with the
                // light-theme back arrow.
                val title = findViewById<TextView>(R.id.titleTv)
                title.visibility = View.VISIBLE
                mActionBarPart.background.alpha = 255
                findViewById<ImageView>(R.id.back)
                        .setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
            } else {
                // Alpha grows linearly with scroll in integer math, so with a bar height of 200
                // px, scrollY 100 gives 255 * 100 / 200 = 127 and scrollY 0 stays transparent.
                mActionBarPart.background.alpha = 255 * scrollY / layoutParams.height
                val title = findViewById<TextView>(R.id.titleTv)
                title.visibility = View.GONE
                findViewById<ImageView>(R.id.back)
                        .setImageResource(R.drawable.action_bar_back_white)
            }
        })

        val hotline = findViewById<ImageView>(R.id.hotline)
        hotline.setVisibility(View.GONE)
    }

    fun showData(orderInfo: OrderDetailInfo) {
        if (AppConstants.DEBUG) {
            Log.d(TAG, orderInfo.toString())
        }
        findViewById<NestedScrollView>(R.id.scroll)?.visibility = View.VISIBLE
        findViewById<View>(R.id.top_bg)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.action_bar_back_white)

        findViewById<RelativeLayout>(R.id.loading_part)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_part)?.visibility = View.GONE
        findViewById<TextView>(R.id.titleTv)?.text = orderInfo.orderStatusName
        val title = findViewById<TextView>(R.id.titleTv)
        // The status name is set as the title now but stays hidden until the scroll listener
        // reveals it.
        title.visibility = View.GONE
        var drawable: Drawable? = getDrawable(R.drawable.bh_card_order_level)
        if (drawable is LevelListDrawable) {
            val orderStatus = orderInfo.orderStatus
            // The level picks the status panel look: orderSuccess gives 1, orderOrdering 0, and
            // any other status, null included, gives 3. A drawable that is not a LevelListDrawable
            // is used unchanged.
            drawable.level = when (orderStatus) {
                "orderSuccess" -> 1
                "orderOrdering" -> 0
                else -> 3
            }
        }
        findViewById<LinearLayout>(R.id.statusPanel).background = drawable

        findViewById<TextView>(R.id.tv_orderStatus).text = orderInfo.orderStatusName
        findViewById<TextView>(R.id.tv_orderDesc).text = orderInfo.orderStatusDesc
        findViewById<BhCopyListIem>(R.id.li_orderId).setValue(StringUtils.orDefault(orderInfo.orderId))
        findViewById<ListItem>(R.id.li_operatorName).setValue(StringUtils.orDefault(orderInfo.operatorName))
        findViewById<ListItem>(R.id.li_buyTime).setValue(StringUtils.orDefault(orderInfo.buyTime))
        findViewById<ListItem>(R.id.li_paidFee).setValue(StringUtils.orDefault(orderInfo.paidFee))
        findViewById<ListItem>(R.id.li_phoneNum).setValue(StringUtils.orDefault(orderInfo.phoneNumber))

        // The product row's title follows the order type from the intent, not the loaded info:
        // recharge gets the charge-name label, and every other type gets the traffic-package
        // label.
        findViewById<ListItem>(R.id.li_productName).setTitle(
                if ("recharge" == mOrderType) {
                    getString(R.string.text_charge_name)
                } else {
                    getString(R.string.text_traffic_package)
                })
        findViewById<ListItem>(R.id.li_productName).setValue(StringUtils.orDefault(orderInfo.productName))
    }

    fun showNetErrorPage() {
        findViewById<LinearLayout>(R.id.error_part).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
        findViewById<View>(R.id.top_bg).visibility = View.GONE
        // With the top background hidden, the back arrow switches to the light-theme icon.
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)

        findViewById<RelativeLayout>(R.id.loading_part).visibility = View.GONE
        val btnReload = findViewById<Button>(R.id.btn_reload)
        // Each call sets a new listener in place of the old one, so repeated errors don't stack
        // reload handlers.
        btnReload.setOnClickListener { mPresenter?.loadData() }
        FolmeUtils.applyTouchEffect(btnReload)
    }
}

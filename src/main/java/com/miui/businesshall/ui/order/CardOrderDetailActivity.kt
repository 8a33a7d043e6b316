/*
 * Shows one card order's details under a header bar that fades in as the page scrolls. onCreate
 * builds the layout, attaches the fragment that renders the order, and asks the presenter to load
 * data. showData swaps the loading view for the content and hands the order to the fragment.
 * showNetErrorPage shows an error page whose reload button asks the presenter again. The header
 * has two looks: transparent with white icons over the top background, or opaque with dark icons
 * and a visible title once scrolled past its own height.
 */
package com.miui.businesshall.ui.order

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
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
import com.mobile.businesshall.bean.CardOrderDetailBean.CardOrderDetailInfo
import com.miui.common.folme.FolmeUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.AppConstants
import com.mobile.businesshall.utils.StatusBarUtils

class CardOrderDetailActivity : BaseActivity<CardOrderDetailPresenter>() {
    val TAG = "CardOrderDetailActivity"

    private lateinit var mOrderId: String
    private lateinit var mOrderType: String
    private lateinit var mFragment: CardOrderDetailFragment
    private lateinit var mActionBarPart: FrameLayout
    private lateinit var mOrderDetailPresenter: CardOrderDetailPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOrderId = intent.getStringExtra("orderId")
        mOrderType = intent.getStringExtra("operatorType")
        setContentView(R.layout.bh_activity_order_detail)


        mFragment = CardOrderDetailFragment()
        replaceFragment(R.id.fragment_container, mFragment)

        mOrderDetailPresenter = CardOrderDetailPresenter(this)
        // mFragment is assigned and the content view is set before loading begins, because
        // showData uses both.
        mOrderDetailPresenter.loadData()

        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        mActionBarPart = findViewById<FrameLayout>(R.id.title_part)
        val paddingTop = StatusBarUtils.getStatusBarHeight(applicationContext, 0)
        val layoutParams = mActionBarPart.layoutParams
        // The bar grows by the status bar height and takes that height as top padding, so its
        // content sits below the status bar. This grown height is also the scroll distance used
        // for the fade below.
        layoutParams.height = layoutParams.height + paddingTop
        mActionBarPart.setPadding(0, paddingTop, 0, 0)
        mActionBarPart.layoutParams = layoutParams
        val drawable: Drawable = ColorDrawable(this.getResources().getColor(R.color.vsim_action_bar_bg_color))
        mActionBarPart.background = drawable
        val background = mActionBarPart.background
        // The bar starts fully transparent so the top background shows through it.
        background.setAlpha(0)
        val scroll: NestedScrollView = findViewById(R.id.scroll)
        scroll.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                var alpha: Int
                // Past the bar's height, the bar is fully opaque, the title is shown, and the back
                // and hotline icons switch to their dark versions.
                if (scrollY > layoutParams.height) {
                    // visible
                    val titleTv = findViewById<TextView>(R.id.titleTv)
                    titleTv.setVisibility(View.VISIBLE)
                    val background = mActionBarPart.background
                    background.setAlpha(255)

                    val back = findViewById<ImageView>(R.id.back)
                    back.setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)

                    val hotlint = findViewById<ImageView>(R.id.hotline)
                    hotlint.setImageResource(R.drawable.bh_hotline_image_black)
                } else {
                    // Below that point, alpha grows linearly with scroll. With a bar height of 200
                    // px, scrollY 50 gives 50*255/200 = 63, and scrollY 200 gives 255. Meanwhile
                    // the title stays hidden and the icons stay white.
                    alpha = (scrollY * 255) / layoutParams.height
                    val background = mActionBarPart.background
                    background.setAlpha(alpha)

                    // invisible
                    val titleTv = findViewById<TextView>(R.id.titleTv)
                    titleTv.setVisibility(View.GONE)

                    val back = findViewById<ImageView>(R.id.back)
                    back.setImageResource(R.drawable.action_bar_back_white)

                    val hotlint = findViewById<ImageView>(R.id.hotline)
                    hotlint.setImageResource(R.drawable.bh_hotline_image)
                }
            }
        })
    }



    fun showData(orderInfo: CardOrderDetailInfo) {
        if (AppConstants.DEBUG) {
            Log.d(TAG, orderInfo.toString())
        }
        val scrollView = findViewById<NestedScrollView>(R.id.scroll)
        scrollView?.setVisibility(View.VISIBLE)
        val topBg = findViewById<View>(R.id.top_bg)
        topBg?.setVisibility(View.VISIBLE)
        val back = findViewById<ImageView>(R.id.back)
        back.setImageResource(R.drawable.action_bar_back_white)
        val loadingPart = findViewById<RelativeLayout>(R.id.loading_part)
        loadingPart?.setVisibility(View.GONE)
        val errorPart = findViewById<LinearLayout>(R.id.error_part)
        errorPart?.setVisibility(View.GONE)
        val titleTv = findViewById<TextView>(R.id.titleTv)
        // The banner becomes the title text, but the title stays hidden until the scroll listener
        // shows it.
        titleTv?.setText(orderInfo.banner)
        val titleTv2 = findViewById<TextView>(R.id.titleTv)
        titleTv2.setVisibility(View.GONE)
        val customerService = orderInfo.customerService
        val hotlint = findViewById<ImageView>(R.id.hotline)
        hotlint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only a value made of digits alone starts the dialer. ACTION_DIAL fills in the
                // number without placing the call, and an empty or non-digit value makes the tap
                // do nothing.
                if (!TextUtils.isEmpty(customerService) && customerService!!.matches((Regex("[0-9]+")))) {
                    val intent = Intent("android.intent.action.DIAL")
                    intent.setData(Uri.fromParts("tel", customerService!!, null))
                    this@CardOrderDetailActivity.startActivity(intent)
                }
            }
        })
        mFragment.showOrderInfo(orderInfo)
    }

    fun showNetErrorPage() {
        val errorPart = findViewById<LinearLayout>(R.id.error_part)
        errorPart?.setVisibility(View.VISIBLE)
        val scrollView = findViewById<NestedScrollView>(R.id.scroll)
        scrollView?.setVisibility(View.GONE)
        val topBg = findViewById<View>(R.id.top_bg)
        topBg?.setVisibility(View.GONE)
        val back = findViewById<ImageView>(R.id.back)
        // With the top background hidden, the dark back icon is used, the same one as in the
        // scrolled state.
        back.setImageResource(R.drawable.miuix_appcompat_action_bar_back_light)
        val loadingPart = findViewById<RelativeLayout>(R.id.loading_part)
        loadingPart?.setVisibility(View.GONE)
        val btn_reload = findViewById<Button>(R.id.btn_reload)
        // Reload asks the presenter to load again. Calling showNetErrorPage again replaces this
        // listener rather than adding another one.
        btn_reload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mOrderDetailPresenter.loadData()
            }
        })
        FolmeUtils.applyTouchEffect(btn_reload)
    }


}

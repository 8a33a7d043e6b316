/*
 * Shows the outcome of a payment using only intent extras, then asks the presenter for a
 * recommendation banner. If the result is not "success", it shows the failure icon, text and back
 * label and hides the order details. On success it fills in the price, order id and time, and may
 * prompt the user to set a data package for the paid number's SIM. The channel field is set from
 * the launch extra before the presenter call, and the recommendation request runs on both
 * outcomes. showPayResultRec renders the banner and wires its click to a redirect plus a tracking
 * event.
 */
package com.mobile.businesshall.ui.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.widget.PackageDataView
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.ui.pay.model.PayResultModel
import com.mobile.businesshall.ui.pay.view.PayResultView
import com.mobile.businesshall.ui.pay.presenter.PayResultPresenter
import com.mobile.businesshall.utils.DensityUtils
import com.mobile.businesshall.utils.RedirectHelper
import com.mobile.businesshall.utils.StringUtils
import miuix.appcompat.app.AlertDialog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class PayResultActivity : AbstractPaddingActivity<PayResultPresenter>(),
    PayResultView {
    companion object {
        private const val TAG = "PayResultActivity"
    }

    /**
     * Starts as the default channel type and is replaced only by a non-empty "launchfrom" extra;
     * it is passed to loadRecommend as the channel argument.
     */
    var channel: String = BusinessConstant.Channel.getDefaultChannelType()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_pay_result_activity)

        //0. checkParm
        getIntent().getStringExtra("launchfrom")?.takeIf { it.isNotEmpty() }?.let {
            channel = it
        }

        //1. 创建Presenter
        setPresenter(
            PayResultPresenter(
                this,
                PayResultModel()
            )
        )

        //2. 拿数据
        val title = getIntent().getStringExtra("title")
        // Used both to pick the SIM entry for the package prompt and as the number passed to
        // loadRecommend.
        val phoneNumber = getIntent().getStringExtra("mPhoneNumber")

        //3. 填数据
        getAppCompatActionBar()?.setTitle(title)
        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            finish()
        }
        // Any other value, including a missing extra, takes the failure path.
        if ("success" != getIntent().getStringExtra("result")) {
            //支付失败
            findViewById<Button>(R.id.btn_finish).setText(R.string.bh_back)
            // INVISIBLE rather than GONE keeps the space of the order details in the layout.
            findViewById<LinearLayout>(R.id.viewgroup_order_detail).visibility =
                View.INVISIBLE
            findViewById<ImageView>(R.id.iv_imsage_result).setImageResource(R.drawable.bh_icon_failure)
            findViewById<TextView>(R.id.tv_result).setText(R.string.pay_fail)
            findViewById<TextView>(R.id.tv_resultDesc)
                .setText(R.string.bh_pay_fail_desc)
        } else {
            //支付成功
            getIntent().getLongExtra("salePrice", 0L).let { salePriceL ->
                var salePriceS = DecimalFormat("#.##").format((salePriceL / 100000.0))
                // The amount was divided by 100000 and formatted with at most two decimals and no
                // trailing zeros, so 1200000 gives "12" and 1250000 gives "12.5"; the currency
                // unit is appended here.
                salePriceS += getString(R.string.bh_yuan)
                findViewById<TextView>(R.id.tv_price).text = salePriceS
            }

            getIntent().getStringExtra("productOrderId").let {
                // A missing order id sets null text, which leaves the field empty.
                findViewById<TextView>(R.id.tv_orderId).text = it
            }

            getIntent().getLongExtra("createTime", 0L).let {
                val sdf =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // A missing createTime defaults to 0, which formats as the epoch in the device's
                // default time zone.
                findViewById<TextView>(R.id.tv_time).text = sdf.format(Date(it))
            }

            //提示开启系统流量保障
            run {
                // Picks the first cached SIM whose number matches the paid one, whose package type
                // is still unset and which is not yet marked as prompted; with no cache or no
                // match, no dialog appears.
                BusinessSimInfoMgr.cacheData?.simInfoList?.let { simInfoList ->
                    simInfoList.find { phoneNumber == it.phoneNumber && it.packageType == PackageDataView.SIM_PKG_TYPE_UNSET && !it.hasToastToSet }
                        ?.let { simInfo ->
                            AlertDialog.Builder(this)
                                .setTitle(R.string.bh_notice)
                                .setMessage(R.string.bh_please_set_pkg)
                                .setPositiveButton(R.string.bh_goto_set) { _, _ ->
                                    //取第一个系统支持的设置页面
                                    val gotoIntents = arrayOf(
                                        Intent("miui.intent.action.NETWORKASSISTANT_SET_PACKAGE_GUIDE"),
                                        Intent("miui.intent.action.NETWORKASSISTANT_AUTO_TRAFFIC_CORRECTION_SETTING"))
                                    // Uses the first of the two actions that resolves to an
                                    // activity; if neither does, tapping the button does nothing.
                                    val actualGototIntent =
                                        gotoIntents.find { packageManager?.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)?.isNotEmpty() == true}
                                    actualGototIntent?.let {
                                        // Passes the SIM's slot id and two boolean flags to the
                                        // settings page.
                                        it.putExtra("sim_slot_num_tag", simInfo.slotId)
                                        it.putExtra("traffic_guide", true)
                                        it.putExtra("key_back", true)
                                        // runCatching drops any error from starting the activity
                                        // instead of letting it crash the screen.
                                        it.runCatching { startActivityForResult(it, 23) }
                                    }
                                }
                                .setNegativeButton(R.string.bh_cancel) { dialog, _ ->
                                    BusinessSimInfoMgr.cacheData
                                        ?.simInfoList
                                        ?.let { StringUtils.safeGet(it, simInfo.slotId) }
                                        ?.run {
                                            // Marks the cached entry at the SIM's slot index so
                                            // the search above skips it after later payments; if
                                            // the cache is gone, the chain stops and nothing is
                                            // marked.
                                            hasToastToSet = true
                                        }
                                    dialog.dismiss()
                                }
                                .show()
                        }
                }
            }
        }

        //4. 拉推荐数据
        getPresenter()?.loadRecommend(
        phoneNumber, "payResultRec", channel, BusinessConstant.Channel.getDefaultChannelType())
    }


    //显示支付结果推荐
    @SuppressLint("CheckResult")
    override fun showPayResultRec(recommendRsp: RecommendResponse?) {
        // With no banner in the response, the picture view is left as laid out and gets no click
        // handler.
        recommendRsp?.data?.payResultRec?.payResultBanner?.let { banner ->
            findViewById<ImageView>(R.id.iv_pic).visibility = View.VISIBLE
            // An empty URL leaves the view visible without loading an image.
            if(!TextUtils.isEmpty(banner.pictureURL)) {

                // Rounds the corners with a 17.455dp radius converted to pixels and shows a
                // placeholder shape while loading.
                Glide.with(this)
                    .load(banner.pictureURL)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dp2px(17.455f))))
                    .placeholder(R.drawable.bh_shape_banner_placeholder)
                    .into(findViewById<ImageView>(R.id.iv_pic))
            }
            if(!TextUtils.isEmpty(banner.redirectTitle)) {
                findViewById<ImageView>(R.id.iv_pic)?.contentDescription = banner.redirectTitle
            }
            findViewById<ImageView>(R.id.iv_pic)?.let {view ->
                ViewUtils.applyTouchEffect(view)
            }
            findViewById<ImageView>(R.id.iv_pic)?.setOnClickListener {
                RedirectHelper.redirect(
                    this,
                    banner.redirectType,
                    banner.redirectURL,
                    banner.redirectTitle
                )
                // The click is logged after the redirect, with a missing title or product id
                // replaced through StringUtils.orDefault.
                EventTracker.track(
                    "click",
                    mapOf(
                        "tip" to "222.7.0.1.13900",
                        "title" to StringUtils.orDefault(banner.redirectTitle),
                        "product_id" to StringUtils.orDefault(banner.productId)))
            }
        }
    }
}

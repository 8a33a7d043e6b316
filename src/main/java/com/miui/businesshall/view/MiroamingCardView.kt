/*
 * Builds one card for a roaming order and keeps it in step with the virtual SIM state held by
 * SimManager. createView inflates the layout and calls initView, which fills the name, validity
 * period, remaining data and remaining time from the order bean. It then either marks the card as
 * belonging to another device model or makes it tappable and sets the switch from the SIM's
 * current state. Switch changes go through SimManager, whose callback runs updateViewStatus to
 * redraw the switch and status text. mRootView must be set by createView before initView or
 * updateViewStatus runs.
 */
package com.miui.businesshall.view

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.mobile.businesshall.bean.RecordBean.OrderBean as MiroamingInfo
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.businesshall.util.DataFormatUtil
import com.miui.businesshall.util.SimToolLauncher
import com.miui.common.folme.FolmeUtils
import com.miui.virtualsim.ExtraSimManager.IsimManagerCallback
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.TrustedTimeUtils
import miuix.slidingwidget.widget.SlidingButton

class MiroamingCardView(var mContext: Activity, private var mInfo: MiroamingInfo) {

    /**
     * Set only in createView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View

    fun createView(): View {
        mRootView = View.inflate(mContext, R.layout.bh_view_processing_miroam_item, null)
        initView()
        return mRootView
    }

    fun initView() {
        mRootView.findViewById<TextView>(R.id.tv_productName).text = mInfo.areaName
        // A simStatus of 0 shows the raw validEndTime string; any other status shows the formatted
        // start and end of use joined by "~".
        if (mInfo.simStatus == 0) {
            mRootView.findViewById<TextView>(R.id.tv_validTime).text =
                mInfo.validEndTime
        } else {
            mRootView.findViewById<TextView>(R.id.tv_validTime).text =
                DataFormatUtil.formatDate(mInfo.useStartTime) + "~" + DataFormatUtil.formatDate(mInfo.useEndTime)
        }
        // Only "limitTrafficPackage" orders show remaining data; both branches show the remaining
        // time.
        if ("limitTrafficPackage" == mInfo.productType) {
            mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).visibility = View.VISIBLE
            mRootView.findViewById<VsimFlexBoxDataView>(R.id.vs_time).visibility = View.VISIBLE
            // The number and unit from SimManager are preferred; when it returns null, the bean's
            // remainTraffic is formatted instead.
            val vsimOrder = SimManager.getInstance().getOrderDisplayInfo(mInfo.simInfoId)
            if (vsimOrder != null) {
                mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).setNum(vsimOrder.first)
                mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).setUnit(vsimOrder.second)
            } else {
                val flowPair = DataFormatUtil.formatFlow(mInfo.remainTraffic)
                mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).setNum(flowPair.value)
                mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).setUnit(flowPair.unit)
            }

            mRootView.findViewById<VsimFlexBoxDataView>(R.id.vs_time).setFlexItem(getPurchasedRemainTime())

        } else {
            mRootView.findViewById<VsimDataView>(R.id.vs_vsim_flow).visibility = View.GONE
            mRootView.findViewById<VsimFlexBoxDataView>(R.id.vs_time).visibility = View.VISIBLE
            mRootView.findViewById<VsimFlexBoxDataView>(R.id.vs_time)
                .setFlexItem(getPurchasedRemainTime())
        }
        // Cards for another model hide the switch with INVISIBLE, not GONE, so it keeps its space
        // in the layout, and get no click handler.
        if (!mInfo.thisModel) {
            mRootView.findViewById<TextView>(R.id.tv_status).text =
                Html.fromHtml(mRootView.getResources().getString(R.string.text_status_otherModel))
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).visibility = View.INVISIBLE
            mRootView.findViewById<TextView>(R.id.tv_otherModel).visibility = View.VISIBLE
            mRootView.findViewById<View>(R.id.line_end).visibility = View.VISIBLE

            // model must be non-null here, because the !! below throws otherwise.
            var model = mInfo.model
            // Hyphens become spaces before the model is put into the hint, so "AB-12" is shown as
            // "AB 12".
            if (model!!.contains("-")) {
                model = model.replace("-", " ")
            }
            mRootView.findViewById<TextView>(R.id.tv_otherModel).text = Html.fromHtml(
                mContext.getResources()
                    .getString(R.string.bh_device_not_available_hint, model)
            )

        } else {
            // 设置点击态
            FolmeUtils.applyTouchEffect(mRootView)
            mRootView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    SimToolLauncher.startOrderDetail(
                        mContext,
                        mInfo.simInfoId,
                        1
                    )
                }
            })

            // The first switch state and status text come from whether this order's virtual SIM is
            // active, the same test updateViewStatus uses.
            if (SimManager.getInstance().isVirtualSimActiveForOrder(mInfo.simInfoId)) {
                mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = true
                mRootView.findViewById<TextView>(R.id.tv_status).text = Html.fromHtml(
                    mRootView.getResources().getString(SimManager.getInstance().simStatusText)
                )
            } else {
                mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = false
                mRootView.findViewById<TextView>(R.id.tv_status).text =
                    Html.fromHtml(mRootView.getResources().getString(R.string.status_not_enable))
            }
        }

        // Attached on every card, including other-model cards where the switch is invisible.
        mRootView.findViewById<SlidingButton>(R.id.sb_enable)
            .setOnPerformCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // When the SIM is already active, the call is made whatever isChecked is, and
                    // the close event is tracked. When it is inactive and isChecked is false,
                    // nothing happens.
                    if (SimManager.getInstance().isVirtualSimActiveForOrder(mInfo.simInfoId)) {
                        SimManager.getInstance().enableVirtualSimWithCallback(
                            mInfo.simInfoId, mContext,
                            IsimManagerCallback {
                                // Runs when SimManager reports back, so the switch and text match
                                // the new state.
                                updateViewStatus()
                            }, null
                        )
                        // 关闭虚拟卡
                        BusinessTrackMgr.instance.track("click/431.4.1.1.9506")
                    } else if (isChecked) {
                        SimManager.getInstance().enableVirtualSimWithCallback(
                            mInfo.simInfoId, mContext,
                            IsimManagerCallback {
                                updateViewStatus()
                            }, null
                        )
                        // 开启虚拟卡
                        BusinessTrackMgr.instance.track("click/431.4.1.1.9504")
                    }
                }
            })
    }

    // 获取充值剩余时长,购买的剩余时间都要重新计算
    private fun getPurchasedRemainTime(): java.util.ArrayList<kotlin.Pair<String?, String?>>? {
        // Remaining milliseconds go to formatRemainTime, which returns the text pairs the flexbox
        // view shows.
        val mRemainTime = getAdjustRemainTimeLong()
        return DataFormatUtil.formatRemainTime(mRemainTime)
    }

    // 获取充值这部分剩余时长
    private fun getAdjustRemainTimeLong(): Long {
        // Result is remainTimeLong capped by the time left until the end time and floored at 0. If
        // the end is 5 h away and remainTimeLong is 3 h, 3 h is returned. If remainTimeLong is 8
        // h, 5 h is returned. If the end has passed, 0 is returned.
        val mRemainTime: Long
        // Status 0 measures against validEndTimeLong; other statuses measure against useEndTime.
        // Both use the trusted clock rather than the device clock.
        if (mInfo.simStatus == 0) {
            mRemainTime =
                mInfo.validEndTimeLong - TrustedTimeUtils.getInstance().getTrustedTimeMillis()
            if (mRemainTime <= 0) {
                return 0
            }
            if (mRemainTime - mInfo.remainTimeLong >= 0) {
                return mInfo.remainTimeLong
            }
        } else {
            mRemainTime =
                mInfo.useEndTime - TrustedTimeUtils.getInstance().getTrustedTimeMillis()
            if (mRemainTime <= 0) {
                return 0
            }
            if (mRemainTime - mInfo.remainTimeLong >= 0) {
                return mInfo.remainTimeLong
            }
        }
        return mRemainTime
    }

    /**
     * Repeats the state check from initView so the card can be refreshed after a switch change
     * without being rebuilt.
     */
    fun updateViewStatus() {
        if (SimManager.getInstance().isVirtualSimActiveForOrder(mInfo.simInfoId)) {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = true
            mRootView.findViewById<TextView>(R.id.tv_status).text = Html.fromHtml(
                mRootView.getResources().getString(SimManager.getInstance().simStatusText)
            )
        } else {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = false
            mRootView.findViewById<TextView>(R.id.tv_status).text =
                Html.fromHtml(mRootView.getResources().getString(R.string.status_not_enable))
        }
    }
}

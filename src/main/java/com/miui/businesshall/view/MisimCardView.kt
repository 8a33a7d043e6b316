/*
 * Builds and binds one card for a MiSimInfo entry. createView inflates the layout, then initView
 * fills in the name, verify link, usage and balance figures, tools popup, charge button and enable
 * switch from the info and from SimManager state. Toggling the switch asks SimManager to disable
 * or enable the SIM, and its callback reverts the switch on a nonzero error code before calling
 * updateViewStatus, which re-reads the active state from MmSimManager. createView must run before
 * any other method that touches mRootView.
 */
package com.miui.businesshall.view

import android.app.Activity
import android.graphics.Paint
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.businesshall.data.bean.order.MiSimInfo
import com.miui.businesshall.data.bean.order.MisimBalanceInfo
import com.miui.businesshall.ui.order.PopViewAdapter
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.businesshall.util.DataFormatUtil
import com.miui.businesshall.util.SimToolLauncher
import com.miui.common.folme.FolmeUtils
import com.miui.flow.account.XFAccountMgr
import com.miui.mimobile.control.MmSimManager
import com.miui.virtualsim.ExtraSimManager.IsimManagerCallback
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R
import miuix.popupwidget.widget.ListPopupWindow
import miuix.slidingwidget.widget.SlidingButton

class MisimCardView(var mActivity: Activity, private var mInfo: MiSimInfo) {
    /**
     * lateinit, so reading it before createView throws UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View
    private var mDetachView: LinearLayout? = null
    private var mDialogChildView: View? = null
    private var mWindowChildView: View? = null
    private var mDialogWindow = false
    var mPopViewAdapter: PopViewAdapter? = null
    fun createView(): View {
        // Inflated with no parent, so layout params come from whichever container later adds the
        // card.
        var view = View.inflate(mActivity, R.layout.bh_view_processing_misim_item, null)
        mRootView = view
        initView()
        return mRootView
    }

    fun initView() {
        val tvProduct = mRootView.findViewById<TextView>(R.id.tv_productName)
        tvProduct.setText(mInfo.productName)
        // A status of 20 or above sets the not-allowed text here, but the enable-state branch
        // below always sets tv_status again, so this text is replaced.
        if (mInfo.status >= 20) {
            mRootView.findViewById<TextView>(R.id.tv_status).setText(R.string.status_not_allow_use)
        }

        var needVerify = mInfo.needVerify
        // Only needVerify of 1 turns the validity line into a red underlined link that opens
        // verification for this mmId.
        if (needVerify == 1) {
            mRootView.findViewById<TextView>(R.id.tv_validTime).setText(mInfo.verifyMessage + ">")
            // OR-ing keeps the paint's existing flags and adds underline on top.
            mRootView.findViewById<TextView>(R.id.tv_validTime).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
            mRootView.findViewById<TextView>(R.id.tv_validTime).paint.setAntiAlias(true)
            mRootView.findViewById<TextView>(R.id.tv_validTime).setTextColor(mRootView.resources.getColor(R.color.bh_red_ff35))
            mRootView.findViewById<TextView>(R.id.tv_validTime).setOnClickListener {
                SimManager.getInstance().startVerifyActivity(mActivity, mInfo.mmId)
                BusinessTrackMgr.instance.track("click/431.4.1.1.9563")
            }
        }
        //forceVerifyEnableSwitch为1时禁用开关
        if (mInfo.forceVerifyEnableSwitch == 1) {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).setEnabled(false);
        }
        if (mInfo.balanceInfo != null) {
            // Local usage from SimManager is preferred; a result of zero or less, e.g. 0, falls
            // back to the useFlowForDay value in balanceInfo.
            var todayUsedFlow = SimManager.getInstance().getTodayUsed(mInfo.mmId)
            if (todayUsedFlow <= 0) {
                todayUsedFlow = (mInfo.balanceInfo as MisimBalanceInfo).useFlowForDay
            }
            // formatFlow can return null, in which case vs_flow keeps whatever the layout shows.
            DataFormatUtil.formatFlow(todayUsedFlow)?.let {
                mRootView.findViewById<VsimDataView>(R.id.vs_flow).setNum(it.value)
                mRootView.findViewById<VsimDataView>(R.id.vs_flow).setUnit(it.unit)
            }
            // Concatenating with an empty string turns the formatted bill into the String that
            // setNum takes.
            mRootView.findViewById<VsimDataView>(R.id.vs_balance)
                .setNum("" + DataFormatUtil.BillFormatter.formatBill((mInfo.balanceInfo as MisimBalanceInfo).useAmountForDay))
            mRootView.findViewById<TextView>(R.id.tv_balance).setText(
                mActivity.getString(
                    R.string.text_misim_balance,
                    DataFormatUtil.BillFormatter.formatBill((mInfo.balanceInfo as MisimBalanceInfo).balance)
                )
            )
            mRootView.findViewById<VsimDataView>(R.id.vs_balance)
                .setUnit(mActivity.getString(R.string.balance_unit))
            // balanceTip is read with a safe call; a null tip gives the TextView empty text.
            mRootView.findViewById<TextView>(R.id.tv_balance_tip)
                .setText(mInfo.balanceInfo?.balanceTip)
        }
        // With no tools the icon is hidden, so the popup is never opened on an empty list.
        if (mInfo.toolInfo.isNullOrEmpty()) {
            mRootView.findViewById<ImageView>(R.id.ivTools).setVisibility(View.GONE)
        } else {
            mRootView.findViewById<ImageView>(R.id.ivTools)
                .setOnClickListener { showPopWindow(mActivity, mRootView.findViewById<ImageView>(R.id.ivTools)) }
        }
        // The button keeps its layout text unless chargeDesc is non-empty.
        if (!TextUtils.isEmpty(mInfo.chargeDesc)) {
            mRootView.findViewById<Button>(R.id.btn_charge).setText(mInfo.chargeDesc)
        }
        //充值
        mRootView.findViewById<Button>(R.id.btn_charge).setOnClickListener(View.OnClickListener { v ->
            var account = XFAccountMgr.getInstance().findSubInfo(mInfo.mmId.toString())
            // The account looked up by the mmId string is passed to showEnableError together with
            // the mmId itself.
            SimManager.getInstance().showEnableError(mActivity, account, mInfo.mmId)
            BusinessTrackMgr.instance.track("click/431.4.1.1.9564")
        })
        val simManager = SimManager.getInstance();
        // The initial switch state comes from SimManager.isMiuiSimActive, and an active SIM shows
        // the status text chosen by getSimStatusText, parsed as HTML.
        if (simManager.isMiuiSimActive) {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).setChecked(true)
            mRootView.findViewById<TextView>(R.id.tv_status).text = Html.fromHtml(
                mRootView.resources.getString(SimManager.getInstance().getSimStatusText()))
        } else {
            // When inactive, simStatus 3 disables the switch and shows the activating text; any
            // other value leaves it unchecked with the not-enabled text.
            if (mInfo.simStatus == 3) {
                mRootView.findViewById<SlidingButton>(R.id.sb_enable).setEnabled(false)
                mRootView.findViewById<TextView>(R.id.tv_status)
                    .setText(Html.fromHtml(mRootView.resources.getString(R.string.bh_status_activating)))
            } else {
                mRootView.findViewById<SlidingButton>(R.id.sb_enable).setChecked(false)
                mRootView.findViewById<TextView>(R.id.tv_status)
                    .setText(Html.fromHtml(mRootView.resources.getString(R.string.status_not_enable)))
            }
        }

        mRootView.findViewById<SlidingButton>(R.id.sb_enable)
            .setOnPerformCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
                val simErrorCallback = object : IsimManagerCallback {
                    override fun errorCallback(errorCode: Int) {
                        // A nonzero code sets the switch back to the opposite of isChecked,
                        // undoing the user's toggle; a code of 0 keeps it. updateViewStatus runs
                        // in both cases.
                        if (errorCode != 0) {
                            mRootView.findViewById<SlidingButton>(R.id.sb_enable)
                                .setChecked(!isChecked)
                        }
                        updateViewStatus()
                    }
                }
                // The branch is chosen from SimManager's current active state, not from isChecked.
                if (SimManager.getInstance().isMiuiSimActive) {
                    SimManager.getInstance().disableVirtualSim(mActivity, simErrorCallback)
                    BusinessTrackMgr.instance.track("click/431.4.1.1.9507")
                } else {
                    SimManager.getInstance().checkAndEnableSim(mActivity, mInfo.mmId, simErrorCallback)
                    BusinessTrackMgr.instance.track("click/431.4.1.1.9505")
                }
            })
        // The touch effect covers the whole card, and tapping the card opens the detail screen for
        // mmId.
        FolmeUtils.applyTouchEffect(mRootView)//试卡动效
        mRootView.setOnClickListener {
            SimToolLauncher.openSimDetail(
                mActivity,
                mInfo.mmId
            )
        }
    }

    /**
     * Shows the tool titles in a popup anchored to the tools icon and launches the chosen tool.
     */
    fun showPopWindow(activity: Activity, view: View) {
        val popup = ListPopupWindow(activity)
        //创建adapter
        val mArrayAdapter = ArrayAdapter(
            activity.applicationContext, R.layout.xf_item_popup, getToolStringList()
        )
        //给listpopwindow设置adapter、anchorview
        popup.setAdapter(mArrayAdapter)
        popup.setAnchorView(view)
        popup.setContentWidth(400)
        popup.setModal(true)
        popup.setBackgroundDrawable(activity.getDrawable(android.R.color.transparent))
        //给listpopwindow 的item设置点击时间
        popup.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            var tool = mInfo.toolInfo?.get(position)
            SimToolLauncher.launchTool(mActivity, tool)
            // The popup is dismissed after launching, so each tap launches one tool.
            popup.dismiss()
        })
        //显示popupwindow
        popup.show()
    }

    /**
     * Returns an empty list when toolInfo is null.
     */
    private fun getToolStringList(): List<String> {
        val toolInfos = ArrayList<String>()
        val toolInfo = mInfo.toolInfo
        if (toolInfo != null) {
            for (info in toolInfo) {
                toolInfos.add(info.title)
            }
        }
        return toolInfos
    }

    fun updateViewStatus() {
        // Active state is read from MmSimManager.isMiSimActive, while the status text still comes
        // from SimManager.getSimStatusText.
        var simManager = MmSimManager.getInstance()
        if (simManager.isMiSimActive) {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).setChecked(true)
            mRootView.findViewById<TextView>(R.id.tv_status).text = Html.fromHtml(
                mRootView.resources.getString(SimManager.getInstance().getSimStatusText()))
        } else {
            mRootView.findViewById<SlidingButton>(R.id.sb_enable).setChecked(false)
            mRootView.findViewById<TextView>(R.id.tv_status)
                .setText(Html.fromHtml(mRootView.resources.getString(R.string.status_not_enable)))
        }
    }

    /**
     * Stores the container that closeWindowChildView later removes mDialogChildView from, and sets
     * mDialogWindow.
     */
    fun setDetachView(view: LinearLayout) {
        mDetachView = view
        mDialogWindow = true
    }

    fun closeWindowChildView() {
        // Does nothing unless mWindowChildView is set. It then removes that view from the decor
        // view and restores full window opacity.
        if (mWindowChildView != null) {
            (mActivity.getWindow().getDecorView() as ViewGroup).removeView(mWindowChildView)
            mWindowChildView = null
            mActivity.getWindow().getAttributes().alpha = 1.0f
            // Changing alpha on the attributes object is not applied until the attributes are set
            // on the window again.
            mActivity.getWindow()
                .setAttributes(mActivity.getWindow().getAttributes())
            // mDetachView must have been set through setDetachView first, or the !! throws
            // NullPointerException.
            mDetachView!!.removeView(mDialogChildView)
        }
    }
}

/*
 * Builds and fills one list card for a virtual SIM subscription from a NewMisimInfo. createView
 * inflates the layout and then initView binds the texts, the usage and fee figures and the click
 * handlers, so createView must run before anything reads mRootView. Usage figures prefer
 * SimManager's locally counted values and fall back to the values from the info object. The enable
 * switch asks SimManager to enable or disable the SIM and relies on an error callback to bring the
 * switch back in line with the real state. The tools icon opens a popup whose rows follow the
 * order of mInfo.tools, so a clicked position indexes straight back into that list.
 */
package com.miui.businesshall.view

import android.annotation.SuppressLint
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
import android.widget.ListAdapter
import android.widget.TextView

import com.miui.businesshall.data.bean.order.NewMisimInfo
import com.miui.businesshall.ui.order.PopViewAdapter
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.businesshall.util.DataFormatUtil
import com.miui.businesshall.util.SimToolLauncher
import com.miui.common.folme.FolmeUtils
import com.miui.flow.account.XFAccountMgr
import com.miui.virtualsim.ExtraSimManager.IsimManagerCallback
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R

import miuix.popupwidget.widget.ListPopupWindow
import miuix.slidingwidget.widget.SlidingButton

@SuppressLint("InflateParams")
class NewMiSimCardView(var mContext: Activity,private var mInfo: NewMisimInfo) {
    /**
     * Set only by createView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View
    var mPopViewAdapter: PopViewAdapter?=null

    fun createView(): View{
        // Inflated with a null parent; each call replaces mRootView with a fresh view tree.
        mRootView = View.inflate(mContext, R.layout.bh_view_processing_new_misim_item, null)
        initView()
        return mRootView
    }
    @SuppressLint("SetTextI18n")
    fun initView(){
        val productName = mRootView.findViewById<TextView>(R.id.tv_productName)
        productName.text = mInfo.productName
        // Status values of 20 or more set this text, but the in-use branch further down writes
        // tv_status again in every case.
        if (mInfo.status>=20){
            val status = mRootView.findViewById<TextView>(R.id.tv_status)
            status.setText(R.string.status_not_allow_use)
        }
        // When verification is needed, the validity line becomes an underlined red link that opens
        // verification for subMmId. Otherwise avlMsg is shown only if it is non-empty; if it is
        // empty, the layout's default text stays.
        if (mInfo.needVerify == 1){
            val  validTime = mRootView.findViewById<TextView>(R.id.tv_validTime)
            validTime.text = mInfo.verifyMessage+ ">"
            val paint = validTime.paint
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            validTime.setTextColor(mRootView.resources.getColor(R.color.bh_red_ff35))
              validTime.setOnClickListener {
                  SimManager.getInstance().startVerifyActivity(mContext,mInfo.subMmId)
                BusinessTrackMgr.instance.track("click/431.4.1.1.9564")
              }
        } else if (!TextUtils.isEmpty(mInfo.avlMsg)){
            val  validTime = mRootView.findViewById<TextView>(R.id.tv_validTime)
            validTime.text = mInfo.avlMsg
        }
        // The switch is locked only when forced verification and pending verification are both
        // set.
        if (mInfo.forceVerifyEnableSwitch == 1 && mInfo.needVerify == 1){
            val sb_enable = mRootView.findViewById<SlidingButton>(R.id.sb_enable)
            sb_enable.isEnabled = false
        }
        // 优先使用本地统计的流量，没有时使用接口返回的值
        var vsFlowTodayCache = SimManager.getInstance().getTodayUsed(mInfo.subMmId)
        // Both zero and negative local counts fall back. For example, if getTodayUsed returns 0,
        // the todayFlow value from the info object is shown instead.
        if(vsFlowTodayCache <= 0) {
            vsFlowTodayCache = mInfo.todayFlow
        }
        // The OrNull formatter can return null; vs_flow then keeps whatever the layout shows.
        val todayFlowData = DataFormatUtil.formatFlowOrNull(vsFlowTodayCache)
        if (todayFlowData!=null){
            val vsFlow = mRootView.findViewById<VsimDataView>(R.id.vs_flow)
            vsFlow.setNum(todayFlowData.value)
            vsFlow.setUnit(todayFlowData.unit)
        }
        var vsFlowMonthCache = SimManager.getInstance().getMonthUsed(mInfo.subMmId)
        if(vsFlowMonthCache <= 0) {
            vsFlowMonthCache = mInfo.monthFlow
        }
        // Unlike the daily figure, the monthly figure always goes through the non-null formatter
        // and is always written.
        val monthFlowData = DataFormatUtil.formatFlow(vsFlowMonthCache)
        val  vsFlowMonth = mRootView.findViewById<VsimDataView>(R.id.vs_flow_month)
        vsFlowMonth.setNum(monthFlowData.value)
        vsFlowMonth.setUnit(monthFlowData.unit)

        // The big figure shows today's fee, while the overall balance goes into tv_balance through
        // a format string.
        mRootView.findViewById<VsimDataView>(R.id.vs_balance).setNum(DataFormatUtil.BillFormatter.formatBill(mInfo.todayFee))
        mRootView.findViewById<VsimDataView>(R.id.vs_balance).setUnit(mContext.getString(R.string.balance_unit))
        val balance = mRootView.findViewById<TextView>(R.id.tv_balance)
        balance.text = mContext.getString(R.string.text_misim_balance, DataFormatUtil.BillFormatter.formatBill(mInfo.balance))
        val charge = mRootView.findViewById<Button>(R.id.btn_charge)
        charge.setOnClickListener {
            // The subscription is looked up by subMmId as a string and passed on together with the
            // numeric id.
            val info = XFAccountMgr.getInstance().findSubInfo(mInfo.subMmId.toString())
            SimManager.getInstance().showEnableError(mContext,info,mInfo.subMmId)
            BusinessTrackMgr.instance.track("click/431.4.1.1.9564")
        }
        // Only a non-null empty list hides the icon. A null list keeps it clickable, and its popup
        // then has no rows.
        if (mInfo.tools!=null &&mInfo.tools!!.isEmpty()){
            val ivTools = mRootView.findViewById<ImageView>(R.id.ivTools)
            ivTools.visibility = View.GONE
        } else {
            mRootView.findViewById<ImageView>(R.id.ivTools).setOnClickListener {
                showPopWindow(mContext,mRootView.findViewById<ImageView>(R.id.ivTools))
            }
        }
        // There are three states: in use (checked, with SimManager's status text), simStatus 3
        // (switch disabled, activating text) and otherwise (unchecked, not-enabled text).
        // Html.fromHtml lets these string resources carry markup.
        if (SimManager.getInstance().isSimInUse(mInfo.imsi)) {
            val sb_enable =mRootView.findViewById<SlidingButton>(R.id.sb_enable)
            sb_enable.isChecked = true
            val status = mRootView.findViewById<TextView>(R.id.tv_status)
            status.text = Html.fromHtml(mRootView.resources.getString(SimManager.getInstance().simStatusText))
        } else {
            if (mInfo.simStatus == 3) {
                val sb_enable =mRootView.findViewById<SlidingButton>(R.id.sb_enable)
                sb_enable.isEnabled = false
                val status = mRootView.findViewById<TextView>(R.id.tv_status)
                status.text = Html.fromHtml(mRootView.resources.getString(R.string.bh_status_activating))
            } else {
                val sb_enable =mRootView.findViewById<SlidingButton>(R.id.sb_enable)
                sb_enable.isChecked = false
                val status = mRootView.findViewById<TextView>(R.id.tv_status)
                status.text = Html.fromHtml(mRootView.resources.getString(R.string.status_not_enable))
            }
        }
        mRootView.findViewById<SlidingButton>(R.id.sb_enable).setOnPerformCheckedChangeListener (object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // 出错时恢复开关状态，并与实际启用状态保持一致
                val simErrorCallback = object :IsimManagerCallback{
                    override fun errorCallback(errorCode: Int) {
                        // A non-zero errorCode first flips the switch back from the user's choice, but
                        // the next line always runs afterwards. The switch therefore always ends
                        // up matching whether the SIM is actually in use.
                        if (errorCode != 0) {
                            mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = !isChecked
                        }
                        mRootView.findViewById<SlidingButton>(R.id.sb_enable).isChecked = SimManager.getInstance().isSimInUse(mInfo.imsi)
                    }
                }

                // The action depends on SimManager's live in-use state, not on the isChecked
                // argument, so it disables when the SIM is in use and enables otherwise.
                if (SimManager.getInstance().isSimInUse(mInfo.imsi)) {
                    SimManager.getInstance().disableVirtualSim(mContext,simErrorCallback)
                    BusinessTrackMgr.instance.track("click/431.4.1.1.9509")
                } else {
                    SimManager.getInstance().checkAndEnableSim(mContext, mInfo.subMmId,simErrorCallback)
                    BusinessTrackMgr.instance.track("click/431.4.1.1.9508")
                }
            }

        } )
        // Tapping anywhere on the card outside its own clickable children opens the SIM detail
        // screen.
        FolmeUtils.applyTouchEffect(mRootView)
        mRootView.setOnClickListener {
            SimToolLauncher.openSimDetail(mContext, mInfo.subMmId)
        }
    }

    /**
     * Set by setDetachView, and read in closeWindowChildView when a window child view is present.
     */
    private var mDetachView: LinearLayout? = null
    private var mWindowChildView: View? = null
    private var mDialogChildView: View? = null

    /**
     * Becomes true once setDetachView has been called.
     */
    private var mDialogWindow:Boolean =false
    /**
     * 设置父布局，并标记为dialog效果
     * @param view
     */
    fun setDetachView(view: LinearLayout) {
        mDetachView = view
        mDialogWindow = true
    }

    /**
     * 移除窗口上的子视图并恢复窗口透明度
     */
    fun closeWindowChildView() {
        // Does nothing unless a window child view is set. It then detaches that view, restores
        // window alpha to 1 (fully opaque) and removes the dialog child from mDetachView, which
        // needs setDetachView to have run first.
        if (mWindowChildView != null) {
            val decorView = mContext.window.decorView as ViewGroup
            decorView.removeView(mWindowChildView)
            mWindowChildView = null
            val params = mContext.window.attributes
            params.alpha = 1f
            mContext.window.attributes = params
            mDetachView!!.removeView(mDialogChildView)
        }
    }


    fun  showPopWindow( activity: Activity,  view: View) {

        // Builds a modal popup anchored under the given view, with a transparent background; its
        // rows come from the tool titles.
        val popup = ListPopupWindow(activity)
        val adapter: ListAdapter =
            ArrayAdapter(
                activity.applicationContext, R.layout.xf_item_popup,
                getToolStringList()
            )
        popup.setAdapter(adapter);
        popup.setAnchorView(view);
        popup.setContentWidth(400);
        popup.setModal(true);
        popup.setBackgroundDrawable(activity.getDrawable(android.R.color.transparent));

        popup.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // The position matches the tools index because getToolStringList keeps the same
                // order. If tools is null, a null item is passed on.
                val item = mInfo.tools?.get(position)
                SimToolLauncher.launchTool(activity, item)
                popup.dismiss()
            }

        })
        popup.show()
    }

    /**
     * Collects tool titles in list order and returns an empty list when tools is null.
     */
    private fun getToolStringList(): List<String> {
        val stringList: MutableList<String> = ArrayList()
        val tools = mInfo.tools
        if (tools != null) {
            for (i in tools.indices) {
                val item = tools[i]
                stringList.add(item.title)
            }
        }
        return stringList
    }
}

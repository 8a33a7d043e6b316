/*
 * Shows a dialog that lists a user's active flow orders as cards, with shortcuts to the full order
 * list and to online help. Orders are passed in through setList before the dialog is created, or
 * through updateList afterwards. Both paths end in updateCardListView, which rebuilds the card
 * container from mOrderList. Cards that float content outside the dialog register a
 * DialogDismissListener while they are built. The dismiss handler set in onCreate then calls every
 * registered listener, so those floats close along with the dialog.
 */
package com.miui.businesshall.view.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.ui.home.HomeActivity
import com.miui.businesshall.ui.order.FlowOrderListActivity
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.businesshall.view.MiroamingCardView
import com.miui.businesshall.view.MisimCardView
import com.miui.businesshall.view.NewMiSimCardView
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R

import miuix.appcompat.app.AlertDialog

class FlowServiceDialog(val mActivity: HomeActivity) : AlertDialog(mActivity) {
    /**
     * Cards are built from this list only when updateCardListView runs, so replacing the list by
     * itself does not change what is shown.
     */
    private var mOrderList: ArrayList<FlowOrderInfo> = arrayListOf()
    /**
     * Holds one entry for each misim or newMisim card currently shown, and is cleared and refilled
     * on each rebuild.
     */
    private var mListenerList: ArrayList<DialogDismissListener> = arrayListOf()
    var view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.bh_dialog_flow_orders, null) as ViewGroup

    init {
        // The inflated layout is attached at construction, so the findViewById calls in initview
        // and updateCardListView can find its children.
        setView(view)
    }

    interface DialogDismissListener{
        fun onDialogDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initview()
        // Dismissal fans out to each card's listener; when the list is empty, no card needs
        // cleanup.
        setOnDismissListener {
            if (mListenerList.isNotEmpty()) {
                for (l in mListenerList) {
                    l.onDialogDismiss()
                }
            }
        }
    }

    fun initview() {
        // Cards come from whatever list was set before the dialog was first created; if none was
        // set, the container stays empty.
        updateCardListView()
        view.findViewById<LinearLayout>(R.id.ll_all_order).setOnClickListener {
            var intent = Intent(mActivity, FlowOrderListActivity::class.java)
            mActivity.startActivity(intent)
            BusinessTrackMgr.instance.track("click/431.5.2.1.9595")
        }

        view.findViewById<LinearLayout>(R.id.ll_online_help)
            .setOnClickListener {
                val url ="https://helpdesk.example/page/index/v2?tag=cn&token=SUPPORT_TOKEN_PLACEHOLDER"
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                mActivity.startActivity(intent)
                BusinessTrackMgr.instance.track("click/431.5.2.1.9596")
            }

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns this so the list can be set in a chain before showing the dialog; it does not redraw
     * cards that already exist.
     */
    fun setList(orderList: ArrayList<FlowOrderInfo>): FlowServiceDialog {
        mOrderList = orderList
        return this
    }

    fun updateCardListView() {
        view.findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
        // Dropping the old listeners keeps dismiss from reaching cards that were just removed;
        // each rebuilt card adds its own listener again.
        mListenerList.clear()
        var size = mOrderList.size
        // For an empty list the range is 0..-1, which has no elements, so no card is added.
        for (index in 0..(size-1)){
            val order: FlowOrderInfo = mOrderList[index]
            // Orders with any other category are skipped, and a virtualsim order appears only when
            // it carries roaming info flagged thisModel.
            if (order.operatorCategory == "virtualsim") {
                if (order.miroamingInfo != null && order.miroamingInfo!!.thisModel) {
                    var view = MiroamingCardView(this.mActivity, order.miroamingInfo!!)
                    var miroamingView = view.createView()
                    this.view.findViewById<LinearLayout>(R.id.ll_container).addView(miroamingView)
                }
            } else if (order.operatorCategory == "misim") {
                // The !! requires misimInfo to be present for this category; the card appears only
                // while SimManager reports its package as active.
                if (SimManager.getInstance().isPackageActive(order.misimInfo!!.mmId)) {
                    var view = MisimCardView(this.mActivity, order.misimInfo!!)
                    mListenerList.add(object : DialogDismissListener {
                        override fun onDialogDismiss() {
                            //销毁对话框时，同时销毁对话框下面的浮动
                            view.closeWindowChildView()
                        }
                    })
                    // The card receives the dialog's rl_container as its detach view before
                    // createView builds it.
                    view.setDetachView(this.view.findViewById<LinearLayout>(R.id.rl_container))
                    var misimView = view.createView()
                    this.view.findViewById<LinearLayout>(R.id.ll_container).addView(misimView)
                }
            } else if (order.operatorCategory == "newMisim") {
                // Works the same as the misim branch, except the check is keyed by the subMmId of
                // newMisimInfo.
                if (SimManager.getInstance().isPackageActive(order.newMisimInfo!!.subMmId)) {
                    var view = NewMiSimCardView(this.mActivity, order.newMisimInfo!!)
                    mListenerList.add(object : DialogDismissListener {
                        override fun onDialogDismiss() {
                            //销毁对话框时，同时销毁对话框下面的浮动
                            view.closeWindowChildView()
                        }
                    })
                    view.setDetachView(this.view.findViewById<LinearLayout>(R.id.rl_container))
                    var misimView = view.createView()
                    this.view.findViewById<LinearLayout>(R.id.ll_container).addView(misimView)
                }
            }
        }
    }

    fun updateList(orderList: ArrayList<FlowOrderInfo>) {
        // Replaces the orders and rebuilds both cards and listeners; use this rather than setList
        // once the dialog is showing.
        view.findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
        mOrderList = orderList
        updateCardListView()
    }
}

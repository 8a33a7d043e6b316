/*
 * Shows a user's flow orders, split into processing and finished lists. It loads them through a
 * FlowOrderPresenter, which reports back through showFlowOrders, updateProcessingFragment,
 * updateFinishedFragment or showError. When processing orders exist, the screen builds two action
 * bar fragment tabs, with processing at index 0 and finished at index 1. Otherwise it shows a
 * single FinishedOrderFragment under the FINISHEL_FRAGMENT tag. The isFirstLoad flag records which
 * of these two layouts is active, and every update method uses it to choose between the tab
 * fragment and the tagged fragment.
 */
package com.miui.businesshall.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.miui.businesshall.base.BaseActivity
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.util.SimToolLauncher
import com.miui.common.folme.FolmeUtils
import com.miui.common.utils.ToastUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.NetworkUtils2
import miuix.appcompat.app.ActionBar

class FlowOrderListActivity : BaseActivity<FlowOrderPresenter>() {
    private var actionBar: ActionBar? = null
    private lateinit var flowOrderPresenter: FlowOrderPresenter
    private var processingList: ArrayList<FlowOrderInfo> = arrayListOf()
    private var shouldRefresh = false
    private val FINISHEL_FRAGMENT = "FINISHEL_FRAGMENT"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_flow_order)
        flowOrderPresenter = FlowOrderPresenter(this)
        val channel = intent.getStringExtra("channel")
        // With no "channel" extra, the presenter is given "mi-hall".
        flowOrderPresenter.setChannel(channel ?: "mi-hall")
        flowOrderPresenter.fetchDataProcessing(true)
    }

    fun showFlowOrders(tempList: ArrayList<FlowOrderInfo>) {
        // From the first result onward, each later onStart fetches the processing orders again.
        shouldRefresh = true
        hideLoadingPart()
        if (tempList.isNotEmpty()) {
            processingList = tempList
            // initActionBarTabs adds tabs only while isFirstLoad is still true, so isFirstLoad
            // must be cleared after this call; clearing it first would leave the screen with no
            // tabs.
            initActionBarTabs()
            isFirstLoad = false
            findViewById<LinearLayout>(R.id.error_part)?.visibility = View.GONE
            // The presenter's receiver is registered only on the tab path, not when the lone
            // finished list is shown.
            flowOrderPresenter.registerReceiver()
            return
        } else {
            findViewById<LinearLayout>(R.id.error_part)?.visibility = View.GONE
            // No processing orders: show only the finished orders list
            var fragment : Fragment? = supportFragmentManager.findFragmentByTag(FINISHEL_FRAGMENT);
            // Reusing a fragment already attached under the tag avoids stacking a second copy on
            // each empty result.
            if (fragment == null) {
                fragment = FinishedOrderFragment()
            }
            replaceFragment(R.id.container, fragment, FINISHEL_FRAGMENT)
        }
    }

    private fun showLoadingPart() {
        findViewById<RelativeLayout>(R.id.loading_part).visibility = View.VISIBLE
    }

    private fun hideLoadingPart() {
        findViewById<RelativeLayout>(R.id.loading_part).visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The first onStart does nothing here, because shouldRefresh stays false until
        // showFlowOrders has run once.
        if (shouldRefresh) {
            showLoadingPart()
            flowOrderPresenter.fetchDataProcessing(false)
        }
    }

    private val PROCESSING_FRAGMENT = "PROCESSING_FRAGMENT"
    private var isFirstLoad = true
    private fun initActionBarTabs() {
        actionBar = appCompatActionBar
        actionBar?.let {
            if (isFirstLoad) {
                it.setFragmentViewPagerMode(this, false)
                it.addFragmentTab(PROCESSING_FRAGMENT, it.newTab().setText(R.string.title_processing_order), ProcessingOrderFragment::class.java,
                    null, false)
                it.addFragmentTab(FINISHEL_FRAGMENT, it.newTab().setText(R.string.title_finished_order), FinishedOrderFragment::class.java,
                    null, false)
                // The processing tab is created empty, so it receives the list that showFlowOrders
                // stored in processingList just before.
                val firstFragment = it.getFragmentAt(0)
                if (firstFragment is ProcessingOrderFragment){
                    firstFragment.updateOrders(processingList)
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SimToolLauncher.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A missing "position" extra reads as -1 and is ignored.
                val position = it.getIntExtra("position", -1)
                if (position >= 0) {
                    updateFinishedItem(position)
                }
            }

        }
    }

    fun reloadOrders(isSwitchChannel: Boolean) {
        if (isSwitchChannel) {
            // A channel switch clears the presenter's two createTime values and isQueryEnded
            // before fetching finished orders again.
            flowOrderPresenter.createTime2 = 0L
            flowOrderPresenter.createTime1 = 0L
            flowOrderPresenter.isQueryEnded = false
        }
        showLoadingPart()
        flowOrderPresenter.fetchDataFinished()
    }

    private fun updateFinishedItem(position: Int) {
        // Once tabs exist, the finished list is tab index 1. The early return inside let happens
        // only when actionBar is non-null; otherwise the tagged fragment lookup below runs.
        if (!isFirstLoad) {
            actionBar?.let {
                val newFragment = it.getFragmentAt(1)
                if (newFragment is FinishedOrderFragment) {
                    newFragment.updateItemScoreStatus(position)
                }
                return;
            }
        }
        val fragment = supportFragmentManager.findFragmentByTag(FINISHEL_FRAGMENT)
        if (fragment is FinishedOrderFragment) {
            fragment.updateItemScoreStatus(position)
        }
    }

    fun updateFinishedFragment(orders : ArrayList<FlowOrderInfo>) {
        hideLoadingPart();
        // This uses the same tab-or-tag choice as updateFinishedItem.
        if (!isFirstLoad) {
            actionBar?.let {
                val newFragment = it.getFragmentAt(1)
                if (newFragment is FinishedOrderFragment) {
                    newFragment.updateOrders(orders)
                }
                return;
            }
        }
        val fragment = supportFragmentManager.findFragmentByTag(FINISHEL_FRAGMENT)
        if (fragment is FinishedOrderFragment) {
            fragment.updateOrders(orders)
        }
    }

    fun updateProcessingFragment(orders: ArrayList<FlowOrderInfo>) {
        hideLoadingPart()
        // If processing orders first appear while only the finished list is shown, that fragment
        // is removed and showFlowOrders switches the screen to the two-tab layout.
        if (isFirstLoad && orders.size > 0) {
            val tempFragment = supportFragmentManager.findFragmentByTag(FINISHEL_FRAGMENT)
            if (tempFragment is FinishedOrderFragment) {
                removeFragment(tempFragment)
            }
            showFlowOrders(orders)
            return
        }
        // Once tabs exist, or when the list is empty, only the processing tab is updated. If no
        // tabs were built, getFragmentAt does not return a ProcessingOrderFragment and nothing
        // changes.
        actionBar?.let {
            val firstFragment = it.getFragmentAt(0)
            if (firstFragment is ProcessingOrderFragment){
                firstFragment.updateOrders(orders)
            }
        }
    }

    fun resetProcessingFragment() {
        actionBar?.let {
            val firstFragment = it.getFragmentAt(0)
            if (firstFragment is ProcessingOrderFragment){
                firstFragment.reset()
            }
        }
    }

    override fun onDestroy() {
        // The presenter unregisters before the superclass tears down the activity.
        flowOrderPresenter.unregister()
        super.onDestroy()
    }

    fun showError() {
        findViewById<LinearLayout>(R.id.error_part)?.visibility = View.VISIBLE
        hideLoadingPart()
        // The listener is set again on each showError call, replacing the previous one. A retry
        // happens only when the network is available; otherwise a toast is shown.
        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
                showLoadingPart()
                flowOrderPresenter.fetchDataProcessing(true)
            } else {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }
        FolmeUtils.applyTouchEffect(findViewById<Button>(R.id.btn_reload))
    }

    /**
     * This exposes the action bar that initActionBarTabs stored, so other code can read it or
     * replace it through setFlowActionBar.
     */
    fun getFlowActionBar(): ActionBar? {
        return actionBar
    }

    fun setFlowActionBar(actionBar: ActionBar?) {
        this.actionBar = actionBar
    }
}

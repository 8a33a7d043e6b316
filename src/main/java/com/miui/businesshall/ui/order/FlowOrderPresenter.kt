/*
 * Loads the user's flow and package orders from the server, turns them into FlowOrderInfo items
 * and hands them to FlowOrderListActivity. fetchData builds a parameter map from device, account
 * and paging state and posts it to "/order/package_order". The raw string response goes to
 * parseData, which either reports an error or builds the list for the requested type. Finished
 * orders are paged by the createTime1/createTime2 cursors, which each finished response
 * overwrites; isQueryEnded stops further finished fetches. A broadcast receiver, registered and
 * unregistered in pairs, resets the processing list on SIM, connectivity or airplane-mode changes.
 */
package com.miui.businesshall.ui.order

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.data.bean.order.FlowOrderResp
import com.miui.businesshall.data.bean.order.MiSimInfo
import com.mobile.businesshall.bean.RecordBean.OrderBean as MiroamingInfo
import com.miui.businesshall.data.bean.order.NewMisimInfo
import com.miui.businesshall.data.bean.order.OpFlowInfo
import com.miui.businesshall.net.OrderHttpClient
import com.miui.common.network.BaseNetRequest
import com.miui.common.utils.ToastUtils
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.SecurityDeviceMgr
import com.miui.virtualsim.utils.AppConstants
import com.miui.virtualsim.utils.NetworkUtils2
import com.miui.virtualsim.utils.RegionUtils
import org.json.JSONArray
import org.json.JSONObject

class FlowOrderPresenter(var mActivity: FlowOrderListActivity?) : IOrderPresenter {
    private val TAG = "bh_FlowOrderPresenter"
    private var mChannel = ""
    /**
     * Incremented once per successful finished response; it is not sent in the request parameters.
     */
    var page: Int = 0
    /**
     * Paging cursors start at 0, are sent with every request and are replaced only by a finished
     * response.
     */
    var createTime1: Long = 0
    var createTime2: Long = 0
    /**
     * Set only by parseData and never cleared, so once true fetchDataFinished sends nothing more
     * for this presenter.
     */
    var isQueryEnded: Boolean = false

    override fun fetchData() {
        
    }

    override fun initData() {
        
    }

    /**
     * Callbacks reach the activity through safe calls, so a response arriving after this updates
     * no view, though toasts can still appear.
     */
    override fun onDestroy() {
        mActivity = null
    }

    fun setChannel(channel: String) {
        mChannel = channel
    }

    /**
     * type is TYPE_PROCESSING or TYPE_FINISHED. init decides whether a failure shows the
     * activity's error view or only a toast, and whether processing results replace or update the
     * list. Every nullable value falls back to an empty string, so every key is always present.
     */
    fun fetchData(type: String, init: Boolean) {
        val params = HashMap<String, String>()
        params["type"] = "$type"

        val deviceMgr = SecurityDeviceMgr.getInstance()
        params["fid"] = deviceMgr.deviceIdMd5 ?: ""

        params["imei"] = NetworkUtils2.getImei() ?: ""
        val miId = VirtualSimAccountManager.getInstance().roamingAccountName
        params["accountId"] =
            NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), miId) ?:""
        params["miId"] = miId ?: ""
        // A processing request also carries these, holding whatever the last finished response
        // left.
        params["createTime1"] = "$createTime1"
        params["createTime2"] = "$createTime2"
        params["miuiVersion"] = NetworkUtils2.getMiuiVersion() ?:""
        params["channel"] = mChannel
        params["appVersionCode"] =
            NetworkUtils2.getVersionCode(VirtualSimApp.getInstance()).toString()
        params["appAbility"] = NetworkUtils2.getAppAbility() ?: ""
        params["device"] = NetworkUtils2.getDeviceAlias() ?: ""
        params["miui_country"] = RegionUtils.getRegion() ?:""
        val callback = object : BaseNetRequest.Callback<FlowOrderResp> {
            override fun onResponse(resp: FlowOrderResp?) {
                
            }

            // A null body is dropped silently: no error view and no toast.
            override fun onResponse(response: String?) {
                if (AppConstants.DEBUG) {
                    Log.d(TAG, "onResponse: $response")
                }
                if (response != null) {
                    parseData(response, type, init)
                }
            }

            override fun onFailure() {
                // The first load gets the full error view; later page loads keep their content and
                // only toast.
                if (init) {
                    mActivity?.showError()
                } else {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                }
            }
        }
        // Without an account nothing is sent and no callback runs, so the screen gets neither data
        // nor an error.
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount())
            OrderHttpClient.instance.post(
                "/order/package_order",
                params,
                FlowOrderResp::class.java,
                callback
            )
    }

    /**
     * getInt, getJSONObject, getJSONArray and getLong throw JSONException on a missing key and
     * nothing here catches it. Both order arrays are read whatever the requested type.
     */
    fun parseData(data: String, type: String, init: Boolean) {
        val jsonObject = JSONObject(data)
        val errCode = jsonObject.getInt("errCode")
        // optString gives an empty string for a missing key, so the empty check below is what
        // selects the fallback.
        val errMsg: String? = jsonObject.optString("errMsg")
        // A non-zero errCode stops parsing. An empty errMsg falls back to the generic network
        // error.
        if (errCode != 0) {
            if (errMsg?.isNotEmpty() == true) {
                ToastUtils.show(errMsg, Toast.LENGTH_SHORT)
            } else if (init) {
                mActivity?.showError()
            } else {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
            return
        }
        val orderData = jsonObject.getJSONObject("data")
        val processingOrder = orderData.getJSONArray("processingOrder")

        val finishedOrder = orderData.getJSONArray("finishedOrder")
        // Example: a response with createTime1 = -1, createTime2 = -1 and an empty finishedOrder
        // sets isQueryEnded. If either cursor is zero or above, or any order came back, another
        // page may be requested.
        if (type == TYPE_FINISHED) {
            createTime1 = orderData.getLong("createTime1")
            createTime2 = orderData.getLong("createTime2")
            if (createTime1 < 0 && createTime2 < 0 && finishedOrder.length() == 0) {
                isQueryEnded = true
            }
            page++

            if (finishedOrder != null) {
                val list = ArrayList<FlowOrderInfo>()
                for (i in 0 until finishedOrder.length()) {
                    val `object` = finishedOrder.getJSONObject(i)
                    if (`object` != null) {
                        val flowOrderInfo = FlowOrderInfo()
                        val operatorCategory = `object`.getString("operatorCategory")
                        // "virtualsim" entries become MiroamingInfo (an alias of
                        // RecordBean.OrderBean). Every other entry is parsed as OpFlowInfo, since
                        // getString and get return equal values for a string field. Every finished
                        // entry is added to the list whatever its category.
                        if ("virtualsim" == operatorCategory) {
                            val miroamingInfo: MiroamingInfo;
                            val gson = Gson()
                            miroamingInfo = gson.fromJson(
                                `object`.toString(),
                                MiroamingInfo::class.java
                            )
                            flowOrderInfo.miroamingInfo = miroamingInfo
                        } else {
                            if (operatorCategory == `object`.get("operatorCategory")) {
                                val gson = Gson()
                                val opFlowInfo = gson.fromJson(`object`.toString(), OpFlowInfo::class.java)
                                flowOrderInfo.opFlowInfo = opFlowInfo
                            }
                        }
                        flowOrderInfo.operatorCategory = operatorCategory
                        list.add(flowOrderInfo)
                    }
                }
                // Finished results always go to updateFinishedFragment, even when the list is
                // empty.
                mActivity?.updateFinishedFragment(list)
            }
        }
        // Only "virtualsim", "misim" and "newMisim" entries can reach the list. Any other category
        // is parsed for nothing and dropped.
        if (type == TYPE_PROCESSING) {
            if (processingOrder != null) {
                val list = ArrayList<FlowOrderInfo>()
                for (i in 0 until processingOrder.length()) {
                    val `object` = processingOrder.getJSONObject(i)
                    if (`object` != null) {
                        val flowOrderInfo = FlowOrderInfo()
                        val operatorCategory = `object`.getString("operatorCategory")
                        flowOrderInfo.operatorCategory = operatorCategory
                        if ("virtualsim" == operatorCategory) {
                            val miroamingInfo: MiroamingInfo;
                            val gson = Gson()
                            miroamingInfo = gson.fromJson(
                                `object`.toString(),
                                MiroamingInfo::class.java
                            )
                            flowOrderInfo.miroamingInfo = miroamingInfo
                            list.add(flowOrderInfo)
                        } else if ("misim" == operatorCategory) {
                            val misimInfo: MiSimInfo;
                            val gson = Gson()
                            misimInfo =
                                gson.fromJson(`object`.toString(), MiSimInfo::class.java)
                            flowOrderInfo.misimInfo = misimInfo
                            // A misim order is shown only while SimManager reports its package
                            // active by mmId. An inactive one is dropped even though the server
                            // lists it as processing.
                            if (SimManager.getInstance()
                                    .isPackageActive(flowOrderInfo.misimInfo!!.mmId)
                            ) {
                                list.add(flowOrderInfo)
                            }

                        } else if ("newMisim" == operatorCategory) {
                            val newMisimInfo: NewMisimInfo
                            val gson = Gson()
                            newMisimInfo =
                                gson.fromJson(`object`.toString(), NewMisimInfo::class.java)
                            flowOrderInfo.newMisimInfo = newMisimInfo
                            // Same filter as misim, but keyed by subMmId.
                            if (SimManager.getInstance()
                                    .isPackageActive(flowOrderInfo.newMisimInfo!!.subMmId)
                            ) {
                                list.add(flowOrderInfo)
                            }
                        }
                        flowOrderInfo.operatorCategory = operatorCategory
                    }
                }
                // The first load hands the list to showFlowOrders, later loads go to
                // updateProcessingFragment, and an empty list is still delivered.
                if (init) {
                    mActivity?.showFlowOrders(list)
                } else {
                    mActivity?.updateProcessingFragment(list)
                }
            }
        }
    }

    /**
     * Has no end check, so each call sends a fresh request.
     */
    fun fetchDataProcessing(init: Boolean) {
        fetchData(TYPE_PROCESSING, init)
    }

    /**
     * Always non-init, so its failures only toast and never replace the screen with the error
     * view.
     */
    fun fetchDataFinished() {
        if (isQueryEnded) {
            return
        }
        fetchData(TYPE_FINISHED, false)
    }

    private inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again here, matching the three actions in the filter below.
            if (intent.action == "android.intent.action.SIM_STATE_CHANGED" || intent.action == ConnectivityManager.CONNECTIVITY_ACTION || intent.action == Intent.ACTION_AIRPLANE_MODE_CHANGED) {
                mActivity?.resetProcessingFragment()
            }
        }
    }

    private var receiver: FlowOrderPresenter.InternalReceiver? = null
    /**
     * The null check means repeated calls register the receiver once. The receiver is registered
     * against the activity's context.
     */
    fun registerReceiver() {
        if (receiver == null) {
            receiver = InternalReceiver()

            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED")
            mActivity?.registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * Clearing the field lets a later registerReceiver create and register a new receiver.
     */
    fun unregister() {
        if (receiver != null) {
            mActivity?.unregisterReceiver(receiver)
        }
        receiver = null
    }

    companion object {
        /**
         * Sent as the "type" parameter and compared in parseData to choose which array is read.
         */
        const val TYPE_PROCESSING: String = "processing"
        const val TYPE_FINISHED: String = "finished"
    }
}

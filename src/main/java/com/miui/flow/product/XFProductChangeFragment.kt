/*
 * Shows a list of business details that is fetched once the fragment's view exists. onInflateView
 * inflates the layout and gives its list a ProductAdapter and a linear layout manager.
 * onViewCreated then posts a request, and its success callback fills the tips banner, parses each
 * "businessDetail" entry with Gson and hands the list to the adapter. Choosing a change in the
 * adapter opens a dialog built from that entry's modify info plus the current balance.
 */
package com.miui.flow.product

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request.Method
import com.google.gson.Gson
import com.miui.flow.XFConstant
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.app.XFFragment
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.product.adapter.ProductAdapter
import com.miui.flow.product.adapter.ProductClickListener
import com.miui.flow.product.bean.BusinessDetail
import android.util.Log
import com.miui.virtualsim.R
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity
import miuix.recyclerview.widget.RecyclerView

class XFProductChangeFragment : XFFragment(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance(): XFProductChangeFragment {
            return XFProductChangeFragment()
        }
    }

    /**
     * Set only when the host is an AppCompatActivity, and stays null otherwise.
     */
    var actionbar: ActionBar? = null
    private var mAdapter: ProductAdapter? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is AppCompatActivity) {
            try {
                // Any exception here is only printed, so attaching continues and the action bar is
                // still stored below.
                activity.appCompatActionBar?.expandState = 0

            } catch (e: Exception) {
                e.printStackTrace()
            }
            actionbar = activity.appCompatActionBar
        }
    }

    override fun onViewCreated(view: View, bundle: android.os.Bundle?) {
        super.onViewCreated(view, bundle)
        XFRequestMgr.request(Method.POST, XFConstant.URL.GET_BUSINESS_DETAIL, true, {
            Log.d("GET_BUSINESS_DETAIL", it.toString())
            // The response can arrive after the view is destroyed, and returning here keeps the
            // requireView calls below from throwing.
            if (this@XFProductChangeFragment.view == null) return@request
            var tips = it.optString("notice")
            // A missing or empty "notice" hides the tips view; otherwise the view is shown with
            // that text.
            if (TextUtils.isEmpty(tips)) {
                requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tips).text = tips
            }

            var data: MutableList<BusinessDetail> = ArrayList()
            // When the array is absent, the adapter gets no new data and no listener.
            it.optJSONArray("businessDetail")?.let {
                for (i in 0 until it.length()) {
                    val string = it.get(i)
                    // Each element is turned back into a JSON string and parsed on its own, so
                    // entry i becomes the i-th BusinessDetail in the list.
                    val businessDetail = Gson().fromJson(string.toString(), BusinessDetail::class.java)
                    data.add(businessDetail)
                }
                mAdapter?.setData(data, object : ProductClickListener {
                    override fun chargeInfo(businessDetail: BusinessDetail) {

                    }

                    override fun changeProduct(businessDetail: BusinessDetail) {
                        // The message lines run in this order: content, each subContent item, the
                        // deduction, then the balance line.
                        var message: String = businessDetail.packageModifyInfo.content
                        for (string in businessDetail.packageModifyInfo.subContent) {
                            message += "\n" + string
                        }

                        message += "\n" + businessDetail.packageModifyInfo.deduction
                        // The balance is looked up by the SUBMMID intent extra and divided by 100,
                        // so 1250 shows as 12.5. With no matching sub info, it shows 0.
                        message += "\n余额" + (XFAccountMgr.getInstance()
                                .findSubInfo(activity?.intent?.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID"))?.let { info -> info.balance / 100F } ?: 0)
                        AlertDialog.Builder(activity!!)
                                .setTitle(businessDetail.packageModifyInfo.title)
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton(R.string.cta_dialog_ok, { _, _ ->
                                })
                                .setNegativeButton(R.string.cta_dialog_cancel, { _, _ ->
                                }).create().show()
                    }
                })
                // The same adapter instance is set again after its data changes.
                requireView().findViewById<RecyclerView>(R.id.productList).adapter = mAdapter
            }
        }, { _, _ ->

        }, {

            // Returns a map with the single key subMmId, filled from the same intent extra used
            // for the balance lookup. Its value is null when there is no activity or no extra.
            mapOf("subMmId" to activity?.intent?.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID"))
        })
    }

    override fun onInflateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: android.os.Bundle?): View? {
        return inflater?.inflate(R.layout.xf_product_change, group, false)?.apply {
            // The adapter is created only when the fragment has an activity, so mAdapter can be
            // null here and the ?. calls above then skip setting data.
            mAdapter = activity?.let {
                ProductAdapter(it)
            }
            findViewById<RecyclerView>(R.id.productList).layoutManager = LinearLayoutManager(activity)
            findViewById<RecyclerView>(R.id.productList).adapter = mAdapter
        }
    }

    override fun onClick(v: View?) {

    }
}

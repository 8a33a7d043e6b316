/*
 * Shows one SIM's monthly traffic analysis: a bar chart, the top apps by traffic, two fixed
 * shortcut cards and up to two server-driven recommendation cards. bindTrafficData stores the
 * manager, package info and slot, fills the chart, then calls setAppUsageView and
 * refreshRecommendations in that order. The order matters because the request built by
 * refreshRecommendations reads curPkgInfo and the activityAppInfos list that setAppUsageView
 * fills. Shortcut taps launch network assistant screens by intent action and log events through
 * EventTracker.
 */
package com.mobile.businesshall.ui.analysis.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.mobile.businesshall.R
import com.mobile.businesshall.traffic.statistic.TrafficStatisticManager
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.analysis.model.AnalysisRecommendResponse
import com.mobile.businesshall.ui.analysis.model.AppUsageInfo
import com.mobile.businesshall.ui.analysis.model.MonthlyUsageItem
import com.mobile.businesshall.ui.analysis.model.SimTrafficInfo
import com.mobile.businesshall.utils.BHSettings
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.RedirectHelper
import com.miui.common.utils.ToastUtils
import kotlinx.android.synthetic.main.bh_analysis_content_fragment.view.*

class MonthUsageView : LinearLayout, BarItemClickListener {

    // SIM slot from the last bindTrafficData call, sent as "sim_slot_num_tag" by the "more" link
    // and by the app-row intents.
    var currentSlotNum: Int = 0

    // Set by bindTrafficData. setAppUsageView dereferences it with !!, so calling that method
    // before a bind throws NullPointerException.
    var trafficStatisticManager: TrafficStatisticManager? = null

    var curPkgInfo: MonthlyUsageItem? = null

    // The apps shown in the list, at most five. It is rebuilt on each setAppUsageView call and
    // serialized into the recommendation request.
    var activityAppInfos: ArrayList<AppUsageInfo> = ArrayList()

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attributeSet, defStyleAttr) {

        // Inflating into this view makes operator_1, operator_2, tv_more and the other layout ids
        // used below resolvable.
        inflate(context, R.layout.bh_analysis_content_fragment, this)

        // Both fixed cards contain activity_title and activity_summary, so each card is filled by
        // looking those ids up inside it.
        operator_1.apply {
            findViewById<TextView>(R.id.activity_title).setText(R.string.bh_analysis_operator1_title)
            findViewById<TextView>(R.id.activity_summary).setText(R.string.bh_analysis_operator1_summary)
            // Each tap opens the matching screen and sends two events: a generic "click" with a
            // tip code, and a named event with an empty map.
            setOnClickListener {
                context.startActivity(Intent("miui.intent.action.NETWORKASSISTANT_FIREWALL"))
                EventTracker.track("click", mapOf(
                        "tip" to "222.5.2.1.4458"
                ))
                EventTracker.track("bh_event_click_network_access", mutableMapOf<String, Any>())
            }
        }

        operator_2.apply {
            findViewById<TextView>(R.id.activity_title).setText(R.string.bh_analysis_operator2_title)
            findViewById<TextView>(R.id.activity_summary).setText(R.string.bh_analysis_operator2_summary)
            setOnClickListener {
                context.startActivity(Intent("miui.intent.action.NETWORKASSISTANT_SETTINGS"))
                EventTracker.track("click", mapOf(
                        "tip" to "222.5.2.1.4459"
                ))
                EventTracker.track("bh_event_click_limit_data_usage", mutableMapOf<String, Any>())
            }
        }

        // currentSlotNum is read at click time, so a later rebind changes which slot the full
        // ranking opens for.
        tv_more.setOnClickListener {
            context.startActivity(Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_SORTED").apply {
                putExtra("sim_slot_num_tag", currentSlotNum)
                putExtra("title_type", 3)
            })
            EventTracker.track("click", mapOf(
                    "tip" to "222.5.2.1.4457"
            ))
            EventTracker.track("bh_event_click_flow_show_more", mutableMapOf<String, Any>())
        }
    }

    // curPkgInfo may be null. When it is present, its imsi is overwritten with the IMSI of slotNum
    // before the chart and the request use it.
    fun bindTrafficData(slotNum: Int, trafficAnalyticManager: TrafficStatisticManager, curPkgInfo: MonthlyUsageItem?) {

        this.trafficStatisticManager = trafficAnalyticManager
        this.curPkgInfo = curPkgInfo
        this.curPkgInfo?.apply {
            imsi = CommonUtil.getIMSI(slotNum)
        }
        this.currentSlotNum = slotNum
        chart_bar_view.setBarType(1)
        // The chart gets the bar items for this slot and package, scaled by the manager's
        // maxTraffic, and this view is registered as its bar click listener.
        chart_bar_view.setData(trafficStatisticManager!!.getBarItems(context, slotNum, this.curPkgInfo), trafficAnalyticManager.maxTraffic)
        chart_bar_view.setOnItemClickListener(this)

        val imsi = CommonUtil.getIMSI(slotNum)

        /**
         * app流量数据展示
         */
        setAppUsageView(imsi)

        refreshRecommendations()
    }

    // Clears the list first so repeated binds don't stack rows. The list, its title, the "more"
    // link and the divider are shown only when the manager returns at least one app; otherwise all
    // four are hidden.
    fun setAppUsageView(imsi: String) {
        // 获取所有的app流量信息
        app_list.removeAllViews()
        val appUsageList = trafficStatisticManager!!.getAppUsageList(imsi)
        activityAppInfos.clear()
        if (appUsageList != null && appUsageList.size > 0) {

            tv_app_title.visibility = View.VISIBLE
            app_list.visibility = View.VISIBLE
            tv_more.visibility = View.VISIBLE
            line2.visibility = View.VISIBLE

            // 最多显示前5个，其余的显示在更多里
            (0..Math.min(appUsageList.size, 5) - 1).forEach {
                val appInfo = appUsageList[it]
                val appUsageView = AppUsageView(context)
                activityAppInfos.add(appInfo)
                appUsageView.bindAppUsage(appInfo, appUsageList[0].traffic)
                app_list.addView(appUsageView)
                appUsageList.add(appInfo)
                // appInfo is captured per iteration, so each row opens the detail screen for its
                // own package.
                appUsageView.setOnClickListener {
                    context.startActivity(Intent("miui.intent.action.NETWORKASSISTANT_APP_DETAIL").apply {
                        putExtra("sim_slot_num_tag", currentSlotNum)
                        putExtra("title_type", 3)
                        putExtra("package_name", appInfo.packageName)
                    })
                }
            }
        } else {
            tv_app_title.visibility = View.GONE
            app_list.visibility = View.GONE
            tv_more.visibility = View.GONE
            line2.visibility = View.GONE
        }
    }

    // Returns at once when the "bh_can_upload_and_recommend" setting is false (default true).
    // Otherwise it hides both recommendation cards and posts the usage summary; the callback
    // reveals a card only when an item of the matching type arrives.
    fun refreshRecommendations() {
        if (!BHSettings.getBoolean("bh_can_upload_and_recommend", true)) {
            return
        }
        // 隐藏卡片
        advertise_1.visibility = View.GONE
        advertise_2.visibility = View.GONE

        val callback = object : BaseNetRequest.Callback<AnalysisRecommendResponse> {
            override fun onResponse(data: String?) {

            }

            // A null body is ignored. So is a response that arrives after the hosting
            // TrafficAnalysisActivity is finishing or destroyed, so the views of a closed screen
            // are never touched.
            override fun onResponse(data: AnalysisRecommendResponse?) {
                val response = data ?: return
                if (context is TrafficAnalysisActivity) {
                    val activity = context as Activity
                    if (activity.isDestroyed || activity.isFinishing) {
                        return
                    }
                }
                // Only code 0 is treated as success; any other code leaves both cards hidden.
                if (response.code == 0) {
                    // update ui
                    val recommends: List<AnalysisRecommendResponse.Data.ContactTrafficAnalyse>? = response.data?.contactTrafficAnalyses
                    if (recommends != null && recommends.isNotEmpty()) {
                        for (recommend in recommends) {
                            // "userMonthTraffic" fills advertise_1 and "appTrafficSort" fills
                            // advertise_2, and other types are skipped. A later item of the same
                            // type overwrites the earlier one's text and listeners.
                            if ("userMonthTraffic" == recommend.type) {
                                advertise_1.apply {
                                    ViewUtils.applyTouchEffect(this)
                                    findViewById<TextView>(R.id.activity_title).text = recommend.title
                                    findViewById<TextView>(R.id.activity_summary).text = recommend.summary

                                    findViewById<Button>(R.id.btn_redirect).text = recommend.buttonText
                                    ViewUtils.applyTouchEffect(findViewById<Button>(R.id.btn_redirect))
                                    // Tapping the card body redirects and records a banner click
                                    // under "bh_key_analysis_banner", while tapping its button
                                    // only redirects.
                                    setOnClickListener { openUserTrafficBanner(this, recommend, it) }
                                    findViewById<Button>(R.id.btn_redirect).setOnClickListener { openBanner(this, recommend, it) }
                                    visibility = View.VISIBLE
                                }
                            } else if ("appTrafficSort" == recommend.type) {
                                advertise_2.apply {
                                    ViewUtils.applyTouchEffect(this)
                                    findViewById<TextView>(R.id.activity_title).text = recommend.title
                                    findViewById<TextView>(R.id.activity_summary).text = recommend.summary

                                    findViewById<Button>(R.id.btn_redirect).text = recommend.buttonText
                                    // Same split as advertise_1: the body tap redirects and tracks
                                    // the click, and the button tap only redirects.
                                    setOnClickListener { openSortBannerWithTracking(this, recommend, it) }
                                    ViewUtils.applyTouchEffect(findViewById<Button>(R.id.btn_redirect))
                                    findViewById<Button>(R.id.btn_redirect).setOnClickListener { openSortBanner(this, recommend, it) }
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }

            private fun openSortBanner(v: View, recommend: AnalysisRecommendResponse.Data.ContactTrafficAnalyse, clickedView: View) {
                RedirectHelper.redirect(v.context, recommend.targetType, recommend.targetUrl, recommend.targetName)
            }

            private fun openSortBannerWithTracking(v: View, recommend: AnalysisRecommendResponse.Data.ContactTrafficAnalyse, clickedView: View) {
                RedirectHelper.redirect(v.context, recommend.targetType, recommend.targetUrl, recommend.targetName)
                RedirectHelper.trackClick(recommend.title, "bh_key_analysis_banner")
            }

            private fun openBanner(v: View, recommend: AnalysisRecommendResponse.Data.ContactTrafficAnalyse, clickedView: View) {
                RedirectHelper.redirect(v.context, recommend.targetType, recommend.targetUrl, recommend.targetName)
            }

            private fun openUserTrafficBanner(v: View, recommend: AnalysisRecommendResponse.Data.ContactTrafficAnalyse, clickedView: View) {
                RedirectHelper.redirect(v.context, recommend.targetType, recommend.targetUrl, recommend.targetName)
                RedirectHelper.trackClick(recommend.title, "bh_key_analysis_banner")
            }

            // A network failure shows a short error toast, and the cards stay hidden.
            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }

        val params = HashMap<String, String>()
        // The package info and the displayed apps travel as one JSON string under
        // "simTrafficInfo"; the same JSON is also logged as an upload event.
        val simTrafficInfo = SimTrafficInfo(curPkgInfo, activityAppInfos)
        params["location"] = "contactTrafficAnalyse"
        params["channel"] = "analysis"
        params["simTrafficInfo"] = Gson().toJson(simTrafficInfo)
        params["channel_type"] = BusinessConstant.Channel.getDefaultChannelType()
        EventTracker.track("upload_traffic_info", mapOf(
                "data" to Gson().toJson(simTrafficInfo),
                "tip" to "222.2.1.1.4462"
        ))
        // The response is parsed as AnalysisRecommendResponse and delivered to callback on the
        // paths above.
        BaseNetRequest.post("/product/recommend_product", params, "analysis", AnalysisRecommendResponse::class.java, callback)
    }


    override fun onBarItemClick(index: Int) {
    }

    // Orders apps by traffic, largest first: it returns 1 when the second app has more traffic.
    // For example, comparing 500 with 200 gives -1, so 500 sorts ahead. Both arguments are
    // dereferenced with !!.
    class ValueComparator : Comparator<AppUsageInfo> {
        override fun compare(o1: AppUsageInfo?, o2: AppUsageInfo?): Int {
            return compareByTraffic(o1, o2)
        }

        fun compareByTraffic(c1: AppUsageInfo?, c2: AppUsageInfo?): Int {
            val t2 = c2!!.traffic
            val t1 = c1!!.traffic
            if (t2 > t1) {
                return 1
            } else if (c2.traffic == c1.traffic) {
                return 0
            } else {
                return -1
            }
        }
    }
}

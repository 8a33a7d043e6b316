/*
 * Shows the package details of one sub account as a list of cards grouped under headings. The list
 * loads when the activity starts and again whenever the loading view asks for a retry. onCreate
 * looks up the sub account from the intent extra, then calls actionRefresh. actionRefresh posts a
 * request through one of two request managers, depending on whether the sub account is a Mi Mobile
 * one. It flattens the grouped JSON reply into InnerData rows and installs a fresh InnerAdapter
 * wrapped for click handling. InnerAdapter picks a view holder from each row's type and adjusts
 * flow figures by the sub account's clientFlow before formatting them.
 */
package com.miui.flow.account

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request.Method
import com.bumptech.glide.Glide
import com.miui.common.folme.FolmeHelper
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.widget.LoadingHelper
import com.miui.library.base.component.BaseSpringBackActivity
import com.miui.library.base.widget.BaseAdapter
import com.miui.library.base.widget.BaseAdapterWrapper
import com.miui.mimobile.control.CustomRequestMgr
import com.miui.mimobile.utils.MmReqUrls
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.CommonUtil

import org.json.JSONObject

/**
 * Expects the sub account id in the extra read in onCreate and an optional title in
 * Intent.EXTRA_TITLE; if no sub account matches the id, the activity closes at once.
 */
class XFBusinessDetailActivity : BaseSpringBackActivity() {

    private lateinit var loadingHepler: LoadingHelper
    private lateinit var recyclerView: RecyclerView
    /**
     * Set in onCreate before the first refresh; actionRefresh, the request parameters and
     * InnerAdapter all read it, so it must never be touched if onCreate returned early.
     */
    lateinit var subInfo: XFAccountSubInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xf_activity_business)
        val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        // The local value shadows the field so the null check can run before the lateinit field is
        // assigned.
        val subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)
        if (subInfo == null) {
            finish()
            return
        }
        if (!CommonUtil.isDarkTheme(this)) {
            window.decorView.setBackgroundColor(Color.parseColor("#F7F7F7"))
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#F7F7F7")))
        }
        appCompatActionBar?.setTitle(intent.getStringExtra(Intent.EXTRA_TITLE))
        appCompatActionBar?.setSubtitle("ID:$subMmId")
        // The lambda is the retry action, so an error shown by showError can trigger actionRefresh
        // again; this helper must exist before the first actionRefresh call below.
        loadingHepler = LoadingHelper(findViewById<ViewGroup>(android.R.id.content)) {
            actionRefresh()
        }
        this.subInfo = subInfo
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        actionRefresh()

        appCompatActionBar?.setExpandState(0)
    }

    private fun actionRefresh() {
        // Passing 0 gives the loading overlay a fully transparent background colour, leaving the
        // page background visible behind it.
        loadingHepler.showLoading(true)
        loadingHepler.loadingView.setBackgroundColor(0)
        if (subInfo.isMiMobile) {
            CustomRequestMgr.sendRequest(Method.POST, MmReqUrls.GET_PACKAGE_DETAIL, true, { json ->
                val data = json.optJSONObject("result").optJSONArray("data")
                var pos = 0
                val dataSize = data.length()
                val newData = ArrayList<InnerData>()
                while (pos < dataSize) {
                    val item = data.optJSONObject(pos)
                    pos++
                    val groupTitle = item?.optString("title")
                    if (!groupTitle.isNullOrEmpty()) {
                        // A non-empty group title becomes its own TYPE_TITLE row placed just
                        // before that group's items; its flowType keeps the constructor default,
                        // so its flow value is never adjusted.
                        newData.add(InnerData(InnerData.TYPE_TITLE, groupTitle, "", "", "", -1))
                    }
                    // A group without a content array adds only its title row, if it has one.
                    val contentArray = item.optJSONArray("content") ?: continue
                    val count = contentArray.length()
                    for (i in 0 until count) {
                        val data: InnerData =
                            InnerData.parse(contentArray.optJSONObject(i))
                        newData.add(data)
                    }
                }

                // Each successful refresh builds a new adapter and replaces the old one, so rows
                // never pile up across retries.
                val adapter = InnerAdapter()
                adapter.datas = newData.toList()
                val wrapperAdapter = BaseAdapterWrapper(adapter)
                // For Mi Mobile sub accounts the tapped row's title, action and actionType go
                // straight to startDiversion, without the sub account id extra added in the other
                // branch.
                wrapperAdapter.onItemClickListener = BaseAdapterWrapper.OnItemClickListener { adapter, viewHolder, position ->
                    val data: InnerData = adapter.getData(position) as InnerData
                    val helper = XFDiversionHelper()
                    helper.startDiversion(
                        this@XFBusinessDetailActivity,
                        helper.createDiversion(
                            data.title,
                            data.action,
                            data.actionType
                        )
                    )
                }
                recyclerView.adapter = wrapperAdapter
                loadingHepler.showLoading(false)
            }, { code, msg ->
                loadingHepler.showError(msg)
            }, {
                // Request parameters are built lazily from the current sub account, so every
                // request carries its subMmId.
                mapOf(
                    Pair("subMmId", subInfo.subMmId)
                )
            })
            return
        }
        // Non Mi Mobile sub accounts use XFRequestMgr; the parsing below matches the branch above,
        // and only the click handling differs.
        XFRequestMgr.request(Method.POST, XFConstant.URL.GET_PACKAGE_DETAIL, true, { json ->
            val data = json.optJSONObject("result").optJSONArray("data")
            var pos = 0
            val dataSize = data.length()
            val newData = ArrayList<InnerData>()
            while (pos < dataSize) {
                val item = data.optJSONObject(pos)
                pos++
                val groupTitle = item?.optString("title")
                if (!groupTitle.isNullOrEmpty()) {
                    newData.add(InnerData(InnerData.TYPE_TITLE, groupTitle, "", "", "", -1))
                }
                val contentArray = item.optJSONArray("content") ?: continue
                val count = contentArray.length()
                for (i in 0 until count) {
                    val data = InnerData.parse(contentArray.optJSONObject(i))
                    newData.add(data)
                }
            }

            val adapter = InnerAdapter()
            adapter.datas = newData.toList()
            val wrapperAdapter = BaseAdapterWrapper(adapter)
            wrapperAdapter.onItemClickListener = BaseAdapterWrapper.OnItemClickListener { adapter, viewHolder, position ->
                val data: InnerData = adapter.getData(position) as InnerData
                val helper = XFDiversionHelper()
                // The target page needs the sub account id as well
                val intent: Intent? = helper.getIntent(
                    this@XFBusinessDetailActivity,
                    helper.createDiversion(
                        data.title,
                        data.action,
                        data.actionType
                    )
                )
                // getIntent may return null; the safe call skips the extra in that case, and the
                // null intent is still passed to startActivity.
                intent?.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.subMmId)
                helper.startActivity(this@XFBusinessDetailActivity, intent)
            }
            recyclerView.adapter = wrapperAdapter
            loadingHepler.showLoading(false)
        }, { code, msg ->
            loadingHepler.showError(msg)
        }, {
            mapOf(
                Pair("subMmId", subInfo.subMmId)
            )
        })
    }

    /**
     * Inner class, so onBindViewHolder can read subInfo.clientFlow and the activity's resources.
     */
    inner class InnerAdapter : BaseAdapter<InnerData, RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // The row type doubles as the view type, so onCreateViewHolder picks the layout for
            // each row from its type.
            return getData(position).type
        }

        /**
         * TYPE_FLOW_1 and TYPE_FLOW_2 use their own layouts, and TYPE_TITLE uses a TextView built
         * in code. Every other value falls through to the action card, including TYPE_ACTION and
         * any unknown type from the server.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == InnerData.TYPE_FLOW_1) {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.xf_item_business_flow1, parent, false)
                return Flow1ViewHolder(itemView)
            } else if (viewType == InnerData.TYPE_FLOW_2) {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.xf_item_business_flow2, parent, false)
                return Flow2ViewHolder(itemView)
            } else if (viewType == InnerData.TYPE_TITLE) {
                // Padding is converted from dip to pixels so the heading keeps the same offset on
                // every screen density: 29 left, 24 top, 1 bottom.
                val titleView = TextView(parent.context).apply {
                    val paddingTop =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, parent.context.resources.displayMetrics)
                            .toInt()
                    val paddingBottom =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, parent.context.resources.displayMetrics)
                            .toInt()
                    setPadding(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f, parent.context.resources.displayMetrics)
                            .toInt(),
                        paddingTop,
                        0,
                        paddingBottom
                    )
                }
                return TitleViewHolder(titleView)
            }
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.xf_item_business, parent, false)
            return ActionViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data: InnerData = getData(position)
            val pair: Pair<String, String>
            // flowType 0 adds the sub account's clientFlow and 1 subtracts it; any other value,
            // such as the -1 default from parse, shows flowNumber as is. Example: flowNumber 3072
            // with clientFlow 1024 and flowType 1 gives 2048, which formats as "2" and "MB".
            val flow: Float = if (data.flowType == 0) {
                data.flowNumber + subInfo.clientFlow
            } else if (data.flowType == 1) {
                data.flowNumber - subInfo.clientFlow
            } else {
                data.flowNumber
            }
            pair = formatFlow(flow)
            // The flow text is computed for every row but used only by the two flow holders.
            if (holder is TitleViewHolder) {
                (holder.itemView as TextView).setText(data.title)
            } else if (holder is Flow2ViewHolder) {
                // Clearing visibility on each bind matters because holders are recycled, so a row
                // without an icon must not keep the previous row's image.
                if (data.smallIcon.isNullOrEmpty()) {
                    holder.ivIcon.visibility = View.GONE
                } else {
                    holder.ivIcon.visibility = View.VISIBLE
                    Glide.with(holder.ivIcon.context).load(data.smallIcon).into(holder.ivIcon)
                }
                holder.tvFlow.setText(pair.first + pair.second)
                holder.tvTitle.setText(data.title)
            } else if (holder is Flow1ViewHolder) {
                if (data.smallIcon.isNullOrEmpty()) {
                    holder.ivIcon.visibility = View.GONE
                } else {
                    holder.ivIcon.visibility = View.VISIBLE
                    Glide.with(holder.ivIcon.context).load(data.smallIcon).into(holder.ivIcon)
                }
                // The number part and the unit part are styled apart: only the number gets the
                // common text colour and this size, in raw pixels since dip is false. The unit
                // keeps the TextView's own style.
                val dimension =
                    holder.itemView.resources.getDimension(com.miui.virtualsim.R.dimen.xf_txt_43_6).toInt()
                val sstr = SpannableString(pair.first + pair.second)
                sstr.setSpan(
                    ForegroundColorSpan(resources.getColor(com.miui.virtualsim.R.color.common_txt)), 0,
                    pair.first.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                sstr.setSpan(AbsoluteSizeSpan(dimension, false), 0, pair.first.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.tvFlow.setText(sstr)
                holder.tvTitle.setText(data.title)
                holder.tvMessage.setText(data.message)
            } else if (holder is ActionViewHolder) {
                if (data.smallIcon.isNullOrEmpty()) {
                    holder.ivIcon.visibility = View.GONE
                } else {
                    holder.ivIcon.visibility = View.VISIBLE
                    Glide.with(holder.ivIcon.context).load(data.smallIcon).into(holder.ivIcon)
                }
                holder.tvTitle.setText(data.title)
            }
        }

        /**
         * Shorthand that always allows conversion to GB.
         */
        fun formatFlow(kbUsed: Float): Pair<String, String> {
            return formatFlow(kbUsed, true)
        }

        /**
         * Input is in KB: 1048576 or more becomes GB with two decimals, 1024 or more becomes whole
         * MB, and anything lower stays as rounded KB. Trailing zeros are then trimmed: 2097152
         * gives "2.00", then "2" GB; 1572864 gives "1.50", then "1.5" GB; 1536 rounds to "2" MB;
         * 500 stays "500" KB.
         */
        fun formatFlow(kbUsed: Float, isConvert: Boolean): Pair<String, String> {
            var unit: Long
            var used: String
            var unitTxt: String
            // With isConvert false, values of 1 GB or more stay in MB instead.
            if (isConvert && kbUsed >= 1048576f) { // 1024 * 1024
                unit = 1024 * 1024
                used = String.format("%.2f", kbUsed / unit)
                unitTxt = "GB"
            } else if (kbUsed >= 1024f) {
                unit = 1024
                used = String.format("%d", Math.round(kbUsed / unit))
                unitTxt = "MB"
            } else {
                unit = 1
                used = Math.round(kbUsed).toString()
                unitTxt = "KB"
            }
            // Only the GB branch can produce decimals, so the trimming below affects GB values
            // alone.
            if (used.endsWith(".00")) {
                return String.format("%.0f", kbUsed / unit) to unitTxt
            }
            return if (used.contains(".") && used.endsWith("0")) {
                String.format("%.1f", kbUsed / unit) to unitTxt
            } else {
                used to unitTxt
            }
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Action cards get the card background in code and, like the flow cards, the press feedback
     * from FolmeHelper.onCardPress.
     */
    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)

        init {
            itemView.setBackgroundResource(R.drawable.xf_card_bg)
            FolmeHelper.onCardPress(itemView)
        }
    }

    class Flow2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)
        val tvFlow: TextView = itemView.findViewById(R.id.tvFlow)

        init {
            FolmeHelper.onCardPress(itemView)
        }
    }

    class Flow1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvFlow: TextView = itemView.findViewById(R.id.tvFlow)
        val tvTitle: TextView = itemView.findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)

        init {
            FolmeHelper.onCardPress(itemView)
        }
    }

    /**
     * One list row: a title row, a flow card, or an action card. action and actionType feed the
     * diversion on click, while flowType and flowNumber drive the adjusted figure shown on flow
     * cards.
     */
    data class InnerData(
        var type: Int,
        var title: String,
        var smallIcon: String,
        var message: String,
        var action: String,
        var actionType: Int,
        var flowType: Int = 2,
        var flowNumber: Float = 0.0f
    ) {

        companion object {
            const val TYPE_FLOW_1 = 0
            const val TYPE_FLOW_2 = 1
            const val TYPE_TITLE = 10
            const val TYPE_ACTION = 2

            /**
             * Missing fields fall back to defaults: type becomes TYPE_ACTION, actionType -1,
             * flowType -1 (no adjustment in onBindViewHolder), flowNumber 0, and strings become
             * empty. The number is read as a double and narrowed to Float.
             */
            fun parse(json: JSONObject): InnerData {
                val title = json.optString("title", "")
                val smallIcon = json.optString("smallIcon", "")
                val action = json.optString("action", "")
                val type = json.optInt("type", TYPE_ACTION)
                val actionType = json.optInt("actionType", -1)
                val message = json.optString("message", "")
                val flowType = json.optInt("flowType", -1)
                val flowNumber = json.optDouble("flowNumber", 0.0)
                return InnerData(type, title, smallIcon, message, action, actionType, flowType, flowNumber.toFloat())
            }
        }
    }

    companion object {
        private val TAG = XFBusinessDetailActivity::class.java.simpleName
    }
}

/*
 * Renders the flattened elements of RecordDataByDate.mutipleList as month titles, order rows and
 * an end line. getItemViewType maps each element class to 0, 1 or 2, and onCreateViewHolder
 * inflates the layout for that number. onBindViewHolder then casts the element back according to
 * the holder class, so all three places must agree, and any other element class throws
 * IllegalArgumentException. Order rows are filled, and given a click target, according to
 * operatorCategory; each click that opens a detail is tracked. The current year and month are
 * captured once, at construction, for the title label.
 */
package com.mobile.businesshall.ui.order.orderlist

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.EndLineBean
import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.bean.RecordDataByDate
import com.mobile.businesshall.bean.TitleBean
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.ui.order.orderdetail.BhCardOrderDetailActivity
import com.mobile.businesshall.ui.order.orderdetail.BhNormalOrderDetailActivity
import com.mobile.businesshall.utils.StringUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OrderRecordAdapter(val mContext: Context, var recordDataByDate: RecordDataByDate) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Formats purchase times as month-day hour:minute in the device's default time zone.
     */
    var dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
    val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * These are null only until the init block at the end of the class runs. currentMonth is
     * stored 1-based, while Calendar.MONTH is 0-based.
     */
    var currentYear: Int? = null
    var currentMonth: Int? = null

    /**
     * The numbers returned here are the viewType values that onCreateViewHolder switches on. For
     * example, a RecordBean.OrderBean element gives 1, which inflates an order row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = recordDataByDate.mutipleList[position]
        return if (item is TitleBean) {
            0
        } else if (item is RecordBean.OrderBean) {
            1
        } else if (item is EndLineBean) {
            2
        } else {
            throw IllegalArgumentException("充值记录非法的itemView类型")
        }
    }

    override fun getItemCount(): Int {
        // Counts the titles and the end line as well as the orders, since all of them are elements
        // of mutipleList.
        return recordDataByDate.mutipleList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                holder = TitleHolder(
                    inflater.inflate(
                        R.layout.bh_item_title_chargecard,
                        parent,
                        false
                    )
                )
            }

            1 -> {
                holder = RecordHolder(
                    inflater.inflate(
                        R.layout.bh_item_view_chargecard,
                        parent,
                        false
                    )
                )
            }

            2 -> holder =
                EndLineHolder(inflater.inflate(R.layout.bh_item_endline_chargecard, parent, false))
            else -> throw IllegalArgumentException("充值记录非法的itemView类型")
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is by holder class; each cast relies on getItemViewType having chosen this
        // holder type for the same position.
        if (holder is TitleHolder) {
            holder.bindTitle(recordDataByDate.mutipleList[position] as TitleBean)
        } else if (holder is RecordHolder) {
            holder.bindOrder(recordDataByDate.mutipleList[position] as RecordBean.OrderBean)
        } else if (holder is EndLineHolder) {
            // Do nothing for endline
        } else {
            throw IllegalArgumentException("充值记录非法的itemView类型")
        }
    }

    inner class TitleHolder(_itemVie: View) : RecyclerView.ViewHolder(_itemVie) {
        fun bindTitle(titleBean: TitleBean) {
            itemView.apply {
                // "本月" is shown only when the year and the 1-based month equal the values captured in init.
                if (currentYear != null && currentMonth != null && titleBean.year == currentYear && titleBean.month + 1 == currentMonth
                ) {
                    findViewById<TextView>(R.id.tv_month).text = "本月"
                } else {
                    // TitleBean.month is read as 0-based: a title with month 2 shows as "<year> -
                    // 3", and it matches currentMonth only when currentMonth is 3.
                    findViewById<TextView>(R.id.tv_month).text = "${titleBean.year} - ${titleBean.month + 1}"
                }
            }
        }
    }

    inner class RecordHolder(_temView: View) : RecyclerView.ViewHolder(_temView) {
        fun bindOrder(orderBean: RecordBean.OrderBean) {
            itemView.apply {
                // 话费订单和流量订单
                if (orderBean.operatorCategory in arrayOf("recharge", "local")) {
                    // Recharge and local orders show the product title, product name, time, status
                    // name and paid fee, and open the normal detail screen with orderId and
                    // orderType.
                    findViewById<TextView>(R.id.tv_content).text = orderBean.productTitle
                    findViewById<TextView>(R.id.tv_productName).text = orderBean.productName
                    findViewById<TextView>(R.id.tv_time).text = dateFormat.format(orderBean.buyTimeLong)
                    findViewById<TextView>(R.id.tv_orderStatus).text = orderBean.orderStatusName
                    findViewById<TextView>(R.id.tv_paidFee).text = "" + orderBean.paidFee
                    // A listener is set on every bind because holders are reused; each branch
                    // replaces the listener left by the previous order bound to this view.
                    setOnClickListener {
                        val context =
                            itemView.context
                        val intent =
                            Intent(itemView.context, BhNormalOrderDetailActivity::class.java)
                        intent.putExtra("orderId", orderBean.orderId)
                        intent.putExtra("orderType", orderBean.orderType)
                        context.startActivity(intent)
                        EventTracker.track("bh_event_click_order_detail", mapOf("order_type" to "recharge"))
                    }
                } else if (orderBean.operatorCategory in arrayOf("offlineCard", "micard")) {
                    // Card orders show the same fields as the branch above, but pass operatorType
                    // instead of orderType to the card detail screen.
                    findViewById<TextView>(R.id.tv_content).text = orderBean.productTitle
                    findViewById<TextView>(R.id.tv_productName).text = orderBean.productName
                    findViewById<TextView>(R.id.tv_time).text = dateFormat.format(orderBean.buyTimeLong)
                    findViewById<TextView>(R.id.tv_orderStatus).text = orderBean.orderStatusName
                    findViewById<TextView>(R.id.tv_paidFee).text = "" + orderBean.paidFee
                    setOnClickListener {
                        val context =
                            itemView.context
                        val intent =
                            Intent(itemView.context, BhCardOrderDetailActivity::class.java)
                        intent.putExtra("orderId", orderBean.orderId)
                        intent.putExtra("operatorType", orderBean.operatorType)
                        context.startActivity(intent)
                        EventTracker.track("bh_event_click_order_detail", mapOf("order_type" to "micard"))
                    }
                } else if (orderBean.operatorCategory in arrayOf("virtualsim", "misim", "newMisim")) {
                    // SIM orders show the area name and SIM status text in place of the product
                    // title and order status, and take the fee from orderAmount.
                    findViewById<TextView>(R.id.tv_content).text = orderBean.areaName
                    findViewById<TextView>(R.id.tv_productName).text = orderBean.productName
                    findViewById<TextView>(R.id.tv_time).text = dateFormat.format(orderBean.buyTimeLong)
                    findViewById<TextView>(R.id.tv_orderStatus).text = orderBean.simStatusStr
                    // Both the full-width and the regular yen sign are removed from the formatted
                    // amount, so only the number appears.
                    findViewById<TextView>(R.id.tv_paidFee).text =
                        StringUtils.formatAmount(orderBean.orderAmount).replace("￥", "").replace("¥", "")
                    setOnClickListener {
                        //跳转到账单详情页
                        try {
                            val context = itemView.context
                            val intent =
                                Intent("com.miui.virtualsim.action.BILLDETAIL")
                            // order_type is 1 when simStatus is 0 or 1, and 2 for any other value,
                            // negatives included: simStatus 1 gives 1, while 2 or -1 gives 2.
                            intent.putExtra(
                                "order_type",
                                if (orderBean.simStatus >= 0 && orderBean.simStatus < 2) 1 else 2
                            )
                            intent.putExtra("simInfoId", orderBean.simInfoId)
                            // No activity may handle this implicit intent. Any Throwable from
                            // building or starting it is swallowed, and the click is still tracked
                            // below.
                            context.startActivity(intent)
                        } catch (ignore: Throwable) {
                        }
                        EventTracker.track(
                            "bh_event_click_order_detail",
                            mapOf("order_type" to "vsim")
                        )
                    }
                } else {
                    // An empty listener replaces any listener left from an earlier bind of this
                    // recycled holder, so unknown categories open nothing when clicked.
                    setOnClickListener {
                    }
                }
            }
            // Applied on every bind, for all categories, unknown ones included.
            ViewUtils.applyTouchEffect(itemView)
        }
    }

    /**
     * End-line rows have no data to bind; onBindViewHolder leaves them as inflated.
     */
    inner class EndLineHolder(_itemVie: View) : RecyclerView.ViewHolder(_itemVie)

    init {
        /**
         * Runs after the property initializers above, so the null defaults are overwritten during
         * construction. The values are never refreshed, so a list left open across a change of
         * month keeps treating the old month as the current one.
         */
        val calendar = Calendar.getInstance()
        currentYear = calendar[Calendar.YEAR]
        currentMonth = calendar[Calendar.MONTH] + 1
    }
}

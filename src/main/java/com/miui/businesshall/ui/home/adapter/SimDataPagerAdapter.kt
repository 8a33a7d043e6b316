/*
 * Builds one page per SimInfo entry from a layout and fills it through bind. Every instantiated
 * page is kept in a map by position, so later updates can rewrite it in place without waiting for
 * the pager. setSimInfoList swaps the list and rebinds the kept pages, and refreshTime rewrites
 * only their time lines. Because getItemPosition returns POSITION_NONE, the ViewPager treats every
 * page as changed after notifyDataSetChanged.
 */
package com.miui.businesshall.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.miui.businesshall.ui.home.HomeActivity
import com.miui.businesshall.util.PhoneNumberNormalizer
import com.miui.virtualsim.R
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.utils.Formatter

/**
 * One page per SIM slot on the older hall's home: the slot, its operator and number, the traffic
 * left, the bill balance and when the data was last corrected.
 */
class SimDataPagerAdapter(private val activity: HomeActivity, private var simInfoList: ArrayList<SimInfo>?) : PagerAdapter() {

    /**
     * Holds the pages currently attached, keyed by position. destroyItem removes an entry only
     * while it still holds the page being destroyed.
     */
    private val pages = HashMap<Int, View>()

    fun setSimInfoList(list: ArrayList<SimInfo>?) {
        simInfoList = list
        notifyDataSetChanged()
        // Rebinds the kept pages right away. A kept position that is now past the end of the list
        // is left as it was, because bind returns when getOrNull finds nothing.
        pages.forEach { (position, page) -> bind(page, position) }
    }

    /**
     * Rewrites the "corrected ... ago" line of the pages shown.
     */
    fun refreshTime() {
        pages.forEach { (position, page) -> bindTime(page, position) }
    }

    override fun getCount(): Int = simInfoList?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * Every page reports POSITION_NONE, so notifyDataSetChanged has the pager drop and re-create
     * all of its pages rather than keep the old ones.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(activity).inflate(R.layout.bh_view_old_sim_data, container, false)
        bind(page, position)
        container.addView(page)
        pages[position] = page
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Removes the map entry only if it still holds this page, so a newer page kept for the
        // same position survives.
        if (pages[position] === `object`) {
            pages.remove(position)
        }
    }

    private fun bind(page: View, position: Int) {
        val info = simInfoList?.getOrNull(position) ?: return
        // Slot labels count from 1, so position 0 is formatted with 1.
        val slot = activity.getString(R.string.bh_sim, position + 1)
        page.findViewById<TextView>(R.id.tv_sim_title).text =
            if (info.isInserted) "$slot ${info.getOperationName()}" else "$slot ${activity.getString(R.string.bh_no_sim)}"
        page.findViewById<TextView>(R.id.tv_sim_number).text =
            if (TextUtils.isEmpty(info.phoneNumber)) "" else PhoneNumberNormalizer.formatForDisplay(info.phoneNumber)
        // Nothing is formatted for an empty slot, so its traffic shows "--". A formatted value is
        // shown as its value followed by its unit.
        val remaining = if (info.isInserted) Formatter.formatFlowString(info.remaining, activity) else null
        page.findViewById<TextView>(R.id.tv_sim_traffic).text =
            activity.getString(R.string.bh_widget_traffic_remain) + " " + (remaining?.let { it.value + it.unit } ?: "--")
        // A null billValue shows "--".
        page.findViewById<TextView>(R.id.tv_sim_bill).text =
            activity.getString(R.string.bh_bill_balance) + " " + (info.billValue ?: "--")
        bindTime(page, position)
    }

    private fun bindTime(page: View, position: Int) {
        val info = simInfoList?.getOrNull(position) ?: return
        val time = page.findViewById<TextView>(R.id.tv_sim_update_time)
        // An adjustTime of 0 or less means there is no correction time: the line is emptied and
        // hidden with GONE, so it takes no space.
        time.text = if (info.adjustTime > 0) Formatter.formatTimeString(info.adjustTime) else ""
        time.visibility = if (info.adjustTime > 0) View.VISIBLE else View.GONE
    }
}

/*
 * Shows one tab per SIM slot, with an indicator that slides under the selected tab. setItems
 * copies the SIM list, resizes the tab row to match it, and then calls refreshView. refreshView
 * sets each tab's label, colour, red dot and slot icon, and wires its click handler. The selection
 * is kept in mSelectItem: a tab click updates it, notifies actionListerer and moves the indicator
 * through translateIndicator.
 */
package com.mobile.businesshall.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.utils.StringUtils
import java.util.Locale

class SimContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Index of the selected tab; translateIndicator multiplies it by the indicator width.
     */
    var mSelectItem = 0
    var simInfoList = arrayListOf<SimInfo>()
    var actionListerer: ActionListerer? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bh_layout_sim_view, this, true)
    }

    fun refreshView() {
        val size = simInfoList.size
        // Selecting a slot with no card marks the shared contactNoCard entry as clicked, which
        // hides the red dots set below.
        if (mSelectItem in 0 until size && !simInfoList[mSelectItem].isInserted) {
            val item = BusinessSimInfoMgr.contactNoCard
            item?.hasClick = true
        }
        val tab = findViewById<LinearLayout>(R.id.tab)
        val tabCount = tab.childCount
        // Tabs are matched to simInfoList by position, so the tab count must not exceed the list
        // size; setItems keeps the two equal.
        for (i in 0 until tabCount) {
            val itemTitle: View = tab.getChildAt(i)
            val title = itemTitle.findViewById<TextView>(R.id.textview1)
            val ivRedDot = itemTitle.findViewById<ImageView>(R.id.iv_red_dot)
            val ivCardType = itemTitle.findViewById<ImageView>(R.id.iv_1)

            if (mSelectItem == i) {
                title.setTextColor(context.getColor(R.color.bh_sim_text_select))
            } else {
                title.setTextColor(context.getColor(R.color.bh_sim_text_unselect))
            }

            val simInfo = simInfoList[i]
            // The checks run in order: an empty slot comes before a virtual SIM, which comes
            // before a known number. A virtual SIM whose operation is VS gets bh_vs, and any other
            // virtual SIM gets bh_ms.
            val titleText: String? = when {
                /*no card inserted*/
                !simInfo.isInserted -> {
                    context.getString(R.string.bh_receive_zero_card)
                }
                /*virtual SIM card*/
                simInfo.isVsim -> {
                    context.getString(if (simInfo.operation == "VS") R.string.bh_vs else R.string.bh_ms)
                }
                /*have the number*/
                !TextUtils.isEmpty(simInfo.phoneNumber) -> {
                    simInfo.phoneNumber
                }
                /*Unable to get the number*/
                else -> {
                    context.getString(R.string.bh_cannot_fetch_num)
                }
            }
            title.setText(titleText)
            // When contactNoCard is null the comparison is false, so the dot stays hidden.
            ivRedDot.visibility = if (!simInfo.isInserted && BusinessSimInfoMgr.contactNoCard?.hasClick == false) View.VISIBLE else View.GONE
            // Slot 0 gets the first-SIM icon; every later slot gets the second.
            ivCardType.setImageResource(if (i == 0) {
                R.drawable.bh_ic_sim_one
            } else {
                R.drawable.bh_ic_sim_two
            })

            // The listener is set again on each refresh and captures i, so each tab selects its
            // own slot.
            itemTitle.setOnClickListener {
                mSelectItem = i
                if (actionListerer != null) {
                    actionListerer?.onTitleClick(i)
                }
                translateIndicator()
            }
        }
        translateIndicator()
    }


    fun setItems(simInfoArrayList: ArrayList<SimInfo>?) {
        simInfoList.clear()
        // When StringUtils.isEmpty reports the argument empty, the list stays empty and the loop
        // below removes every tab.
        if (!StringUtils.isEmpty(simInfoArrayList)) {
            simInfoList.addAll(simInfoArrayList!!)
        }
        val tab = findViewById<LinearLayout>(R.id.tab)
        // Tabs are removed from the end, then new ones are inflated, until there is exactly one
        // tab per SIM. For example, with 2 tabs and 1 SIM, the second tab is removed.
        while (tab.childCount > simInfoList.size) {
            tab.removeView(tab.getChildAt(tab.childCount - 1))
        }
        while (tab.childCount < simInfoList.size) {
            // Passing this only supplies layout params, since attachToRoot is false. A zero width
            // with weight 1 gives every tab an equal share of the row.
            val itemTitle = LayoutInflater.from(context).inflate(R.layout.bh_item_layout_tab_sim, this, false)
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.weight = 1f
            itemTitle.layoutParams = lp
            tab.addView(itemTitle)
        }
        val linearLayout = findViewById<LinearLayout>(R.id.parent_indicator)
        // One weight unit per tab, so a child of weight 1 spans one tab's width.
        linearLayout.weightSum = simInfoList.size.toFloat()
        refreshView()
    }

    fun translateIndicator() {
        // Posted so the indicator width is read after layout; before the first layout it is 0.
        post {
            val indicatorWidth = findViewById<TextView>(R.id.view_indicator).width
            val animator: ObjectAnimator
            if (!isRtl) {
                // The target is index times indicator width. With a 180px indicator, selecting tab
                // 1 moves it to 180px, or to -180px in right-to-left locales. The animation starts
                // from the current translation.
                animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.view_indicator), "translationX", mSelectItem.toFloat() * indicatorWidth)
            } else {
                animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.view_indicator), "translationX", -mSelectItem.toFloat() * indicatorWidth)
            }
            animator.duration = 150
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }
    }

    private val isRtl: Boolean
        get() {
            // Follows the default locale's direction, not the view's resolved layout direction.
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        }

    /**
     * Only onTitleClick is called in this class, from tab clicks; onLongPress is never invoked
     * here.
     */
    interface ActionListerer {
        fun onTitleClick(index: Int)
        fun onLongPress(index: Int)
    }
}

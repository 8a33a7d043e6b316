/*
 * Shows a dialog that lists products or subscriptions in a RecyclerView so the user can pick one,
 * then applies the pick to the owning fragment. showSwitchDialog sends an Adapter through
 * BaseAdapterWrapper, whose item click handler moves the selected highlight and records
 * selectedData; the OK button passes that value to switchProductInfo. While binding rows, the
 * Adapter reads fragment.type and fragment.typeIndex to mark the entry in use and points
 * selectedViewHolder at it. A chosen subscription changes the fragment's type and index and
 * refreshes it, while a chosen product opens the product list screen.
 */
package com.miui.flow.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductListActivity
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.library.base.widget.BaseAdapter
import com.miui.library.base.widget.BaseAdapterWrapper
import com.miui.virtualsim.R
import miuix.appcompat.app.AlertDialog

/**
 * Holds the dialog's selection state, which the dialog buttons, the click handler and the inner
 * Adapter all share.
 */
class SwitchDialogHelper (val fragment: XFMainFragmentNew) {
    /**
     * Set from builder.show() and cleared by the dismiss listener, so it is non-null only while a
     * dialog is showing.
     */
    private var switchDialog: AlertDialog? = null
    val activity = fragment.activity

    /**
     * Set only by a row tap; binding never sets it, so pressing OK with no tap switches nothing.
     */
    private var selectedData: Any? = null
    /**
     * Set both by a tap and by binding the row in use, so the next tap can clear the highlight on
     * whichever row is currently marked.
     */
    private var selectedViewHolder: SwitchDialogHelper.ViewHolder? = null
    fun showSwitchDialog(productInfoList: List<Any>) {
        val rv = activity?.let { RecyclerView(it) }
        rv?.layoutManager = LinearLayoutManager(activity)
        val adapter = Adapter()
        adapter.datas = productInfoList
        val wrapper = BaseAdapterWrapper(adapter)
        // Clears the old row before marking the new one, so at most one row tracked here shows as
        // selected.
        wrapper.onItemClickListener = object : BaseAdapterWrapper.OnItemClickListener<Any, ViewHolder> {
            override fun onItemClick(
                adapter: BaseAdapter<Any, ViewHolder>,
                holder: ViewHolder,
                position: Int
            ) {
                selectedViewHolder?.itemView?.setSelected(false)
                selectedViewHolder = holder
                selectedData = adapter.getData(position)
                selectedViewHolder?.itemView?.setSelected(true)
            }
        }
        rv?.adapter = wrapper
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.xf_subinfo_switch_product)
        builder.setView(rv)
        // Drops the stored dialog however it closes, whether by OK, Cancel or back.
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            switchDialog = null
        })
        // Applies the tapped item, if any, before closing the dialog.
        builder.setPositiveButton(R.string.common_action_ok, DialogInterface.OnClickListener { dialog, which ->
            if (selectedData != null) {
                switchProductInfo(selectedData!!)
            }

            switchDialog?.dismiss()

        })
        // A null listener still lets the button close the dialog without applying anything.
        builder.setNegativeButton(R.string.common_action_cancel, null)
        switchDialog = builder.show()
    }

    /**
     * Branches on the item's runtime class; items of any other type are ignored.
     */
    fun switchProductInfo(info: Any) {
        if (info is XFAccountSubInfo) {
            val subInfoList = fragment.subInfoList ?: return
            // Type 1 means the fragment is showing subInfoList[typeIndex], so picking that same
            // subscription returns without a refresh.
            if (fragment.type == 1 && info.subMmId == subInfoList[fragment.typeIndex].subMmId) {
                // 相同的不需要切换
                return
            }
            // Linear search by subMmId where the first match wins, e.g. ids [a, b, c] with b
            // chosen give index 1; no match leaves -1 and nothing changes.
            var i = 0
            val iterator = subInfoList.iterator()
            var index = -1
            while (iterator.hasNext()) {
                val subInfo = iterator.next()
                if (subInfo.subMmId == info.subMmId) {
                    index = i
                    break
                }
                i++
            }
            if (index != -1) {
                // Stores the chosen id first, then sets type and index before updateData so the
                // refresh reads the new position.
                XFPreferenceUtil.putString("subinfo.expanded",
                    info.subMmId)
                fragment.type = 1
                fragment.typeIndex = index
                fragment.updateData()
            }
        }
        // A null product list stops here even though the intent below does not use it.
        if (info is XFProductInfo) {
            fragment.productInfoList ?: return
            val intent = Intent(activity, XFProductListActivity::class.java)
            // Falls back to the generic pick title when the product has no display title of its
            // own.
            if (info.showProductTitle.isEmpty()) {
                intent.putExtra(
                    Intent.EXTRA_TITLE,
                    fragment.getString(R.string.xf_product_pick)
                )
            } else {
                intent.putExtra(
                    Intent.EXTRA_TITLE,
                    info.showProductTitle
                )
            }
            // Passes an editable flag and a one-element array that holds the chosen product id.
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", true)
            intent.putExtra(
                "com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY",
                arrayOf(info.productId)
            )
            activity?.startActivity(intent)
        }
    }


    /**
     * Looks up each row view once per holder; tvTitle comes from the auth library's R class.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlBg = itemView.findViewById<View>(R.id.rlBg)
        val tvTitle = itemView.findViewById<TextView>(com.miui.virtualsim.library.auth.R.id.tvTitle)
        val tvTag = itemView.findViewById<TextView>(R.id.tvTag)
        val tvUseHint = itemView.findViewById<TextView>(R.id.tvUseHint)
        val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)
        val tvBalance = itemView.findViewById<TextView>(R.id.tvBalance)
        val btnDetail = itemView.findViewById<TextView>(R.id.btnDetail)
    }

    /**
     * Inner class so binding can read the fragment's type and lists and write selectedViewHolder.
     */
    inner class Adapter : BaseAdapter<Any, ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.xf_item_product_switch, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * Product rows show balance only if XFAccountMgr has a subscription for that product id;
         * subscription rows always do. inflateProductInfo must run first because it hides the
         * balance and sets the detail button, and inflateSubInfo then overrides both.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = getData(position)
            if (data is XFProductInfo) {
                inflateProductInfo(holder, data)
                val subInfo =
                    XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, data.productId)
                if (subInfo != null) {
                    inflateSubInfo(holder, subInfo)
                }
            } else if (data is XFAccountSubInfo) {
                val productInfo = data.productInfo
                inflateProductInfo(holder, productInfo)
                inflateSubInfo(holder, data)
            }
        }

        /**
         * Shows the balance with only the numeric part recoloured and resized; it also replaces
         * the detail button action.
         */
        fun inflateSubInfo(holder: ViewHolder, subInfo: XFAccountSubInfo) {
            holder.tvBalance.visibility = View.VISIBLE
            val resources = fragment.resources
            val balanceTextSize =
                resources.getDimension(R.dimen.common_txt_34).toInt()
            // The balance is divided by 100f before formatting, e.g. 1234 becomes 12.34f.
            val balanceStr = fragment.formatFloat(subInfo.balance / 100f)
            val remainBalance =
                resources.getString(R.string.xf_text_misim_balance, balanceStr)
            // Finds the formatted number inside the localized sentence so both spans cover just
            // those characters.
            val start = remainBalance.indexOf(balanceStr)
            val spannableString = SpannableString(remainBalance)
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.common_white)),
                start,
                start + balanceStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                AbsoluteSizeSpan(balanceTextSize, false),
                start,
                start + balanceStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            holder.tvBalance.text = spannableString

            // Runs the subscription's first toolsShow action; an empty list makes the button do
            // nothing.
            holder.btnDetail.setOnClickListener {
                val action = subInfo.toolsShow.firstOrNull()
                if (action != null) {
                    XFDiversionHelper().startDiversion(activity, action)
                }
            }
        }

        /**
         * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
         * which would stop the bind.
         */
        fun inflateProductInfo(holder: ViewHolder, productInfo: XFProductInfo) {
            val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR,
                intArrayOf(Color.parseColor(productInfo.cardStartColor),
                    Color.parseColor(productInfo.cardEndColor)))
            holder.rlBg.background = gd
            val cardTxtColor = Color.parseColor(productInfo.cardTxtColor)
            holder.tvTitle.text = productInfo.titleOfChangeCard
            holder.tvTitle.setTextColor(cardTxtColor)
            val tag = productInfo.showButtonTag
            if (tag.isNullOrEmpty()) {
                holder.tvTag.visibility = View.GONE
            } else {
                holder.tvTag.visibility = View.VISIBLE
                holder.tvTag.text = productInfo.showButtonTag
            }
            // Holders are recycled, so both branches set the hint and selection state explicitly.
            // In type 2 the current entry is productInfoList[typeIndex].
            if (fragment.type == 2) {
                // A null list ends binding here, leaving description, balance and detail button as
                // the recycled holder had them.
                val productInfoList = fragment.productInfoList ?: return
                if (productInfo.productId == productInfoList[fragment.typeIndex].productId) {
                    holder.tvUseHint.visibility = View.VISIBLE
                    holder.itemView.isSelected = true
                    selectedViewHolder = holder
                } else {
                    holder.tvUseHint.visibility = View.GONE
                    holder.itemView.isSelected = false
                }
            } else if (fragment.type == 1) {
                val subInfoList = fragment.subInfoList ?: return
                val subInfo = subInfoList[fragment.typeIndex]
                if (productInfo.productId == subInfo.productInfo.productId) {
                    holder.tvUseHint.visibility = View.VISIBLE
                    holder.itemView.isSelected = true
                    selectedViewHolder = holder
                } else {
                    holder.tvUseHint.visibility = View.GONE
                    holder.itemView.isSelected = false
                }
            }
            // Products without a service type show their price, and the others show the
            // change-card subtitle.
            val serviceType = productInfo.serviceType
            if (serviceType.isNullOrEmpty()) {
                holder.tvDesc.text = productInfo.productPrice
            } else {
                holder.tvDesc.text = productInfo.subTitleOfChangeCard
            }
            // Hidden by default; inflateSubInfo shows it again for rows that have a subscription.
            holder.tvBalance.visibility = View.GONE
            // Opens the product list with the same extras that switchProductInfo builds for a
            // chosen product.
            holder.btnDetail.setOnClickListener {
                val intent = Intent(activity, XFProductListActivity::class.java)
                if (productInfo.showProductTitle.isEmpty()) {
                    intent.putExtra(
                        Intent.EXTRA_TITLE,
                        fragment.getString(R.string.xf_product_pick)
                    )
                } else {
                    intent.putExtra(
                        Intent.EXTRA_TITLE,
                        productInfo.showProductTitle
                    )
                }
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", true)
                intent.putExtra(
                    "com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY",
                    arrayOf(productInfo.productId)
                )
                activity?.startActivity(intent)
            }
        }
    }
}

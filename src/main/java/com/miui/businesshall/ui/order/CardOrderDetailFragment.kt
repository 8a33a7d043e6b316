/*
 * Inflates the order detail layout; showOrderInfo then writes a CardOrderDetailInfo into its rows.
 * showOrderInfo needs the view to exist: if it is called before onCreateView, or after the view is
 * gone, it returns and changes nothing.
 */
package com.miui.businesshall.ui.order

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.miui.virtualsim.R
import com.mobile.businesshall.bean.CardOrderDetailBean.CardOrderDetailInfo
import com.mobile.businesshall.widget.BhCopyListIem
import com.mobile.businesshall.widget.ListItem

/**
 * The rows of a phone card order: its state, the package, the payment, and where the card is sent.
 * Without an express company the two express rows are hidden.
 */
class CardOrderDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bh_fragment_card_order_detail, container, false)
    }

    fun showOrderInfo(info: CardOrderDetailInfo) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_orderStatus).text = info.banner
        root.findViewById<TextView>(R.id.tv_orderDesc).text = info.bannerDesc
        root.findViewById<BhCopyListIem>(R.id.li_orderId).setValue(info.orderId ?: "")
        // The contact name, number and address fall back to the "none" text. The other rows fall
        // back to an empty string in the loop below.
        val none = getString(R.string.bh_none)
        // Keyed by view id, so each row is written once. Every id here must be a ListItem in the
        // layout.
        val rows = mapOf(
            R.id.li_orderName to info.packName, R.id.li_orderPrice to info.packPrice,
            R.id.li_paidFee to info.payPrice, R.id.li_buyTime to info.orderTime,
            R.id.li_connectName to (info.connectName ?: none), R.id.li_connectNum to (info.phoneNumber ?: none),
            R.id.li_address to (info.address ?: none),
            R.id.li_expressName to info.expressName, R.id.li_expressNum to info.expressNo)
        for ((id, value) in rows) {
            root.findViewById<ListItem>(id).setValue(value ?: "")
        }
        // Both express rows depend on expressName alone, so an order with a company name but no
        // tracking number shows an empty number row.
        val express = if (TextUtils.isEmpty(info.expressName)) View.GONE else View.VISIBLE
        root.findViewById<ListItem>(R.id.li_expressName).visibility = express
        root.findViewById<ListItem>(R.id.li_expressNum).visibility = express
    }
}

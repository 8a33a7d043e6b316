/*
 * Shows a purchase sheet for one traffic product and forwards the buy action to a
 * CardClickListener. The setters only store values in fields, and each returns this so calls can
 * be chained. The values reach the views in onCreate, which runs when the dialog is first created.
 * Setters called after that do not change what is shown. Tapping buy closes the dialog first and
 * then passes the position, phone number, product type and product id to the listener.
 */
package com.mobile.businesshall.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.utils.Formatter
import com.mobile.businesshall.utils.PayUtil
import miuix.appcompat.app.AlertDialog

class TrafficPurchaseDialog : AlertDialog {
    lateinit var inflate: View
    /**
     * String fields default to empty, so any value that is never set shows as blank text.
     */
    private var mProductId: String = ""
    private var mPhoneNumber: String = ""
    private var mTitle: String = ""
    private var mDesc: String = ""
    private var mFee: String = ""
    /**
     * -1 means no position was set; it is passed to the listener unchanged.
     */
    private var mPosition = -1
    private var cardOnClickListener: CardClickListener? = null

    constructor(context: Context) : super(context) {
        inflate = layoutInflater.inflate(R.layout.bh_dialog_traffic, null, false)
        setView(inflate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflate.findViewById<TextView>(R.id.tv_name).text = mTitle
        inflate.findViewById<TextView>(R.id.tv_number).text =
            context.getString(R.string.bh_charged_phone_number, mPhoneNumber)
        inflate.findViewById<TextView>(R.id.tv_desc).text = mDesc
        inflate.findViewById<TextView>(R.id.tv_fee).text = mFee
        // Builds the accessibility label from the formatted fee followed by the bh_yuan string,
        // e.g. fee text plus unit, rather than the layout's separate views.
        inflate.findViewById<ViewGroup>(R.id.layout_fee).contentDescription =
            mFee + context.getString(R.string.bh_yuan)
        val iv_close = inflate.findViewById<ImageView>(R.id.iv_close)
        ViewUtils.applyTouchEffect(iv_close)
        iv_close.setOnClickListener { dismiss() }
        val tv_buy = inflate.findViewById<TextView>(R.id.tv_buy)
        ViewUtils.applyTouchEffect(tv_buy)
        // dismiss runs before the listener, so the sheet is already closing when the purchase flow
        // starts.
        tv_buy.setOnClickListener {
            dismiss()
            cardOnClickListener?.onCardClick(
                mPosition, mPhoneNumber,
                PayUtil.trafficProductType, mProductId, 22
            )
        }
    }

    fun setTitle(title: String?): TrafficPurchaseDialog {
        mTitle = title ?: ""
        return this
    }

    fun setDesc(desc: String?): TrafficPurchaseDialog {
        mDesc = desc ?: ""
        return this
    }

    /**
     * A null fee leaves the previous value in place, initially an empty string; a non-null fee is
     * formatted by Formatter.formatFeeString before it is stored.
     */
    fun setFee(fee: Long?): TrafficPurchaseDialog {
        if (fee != null) {
            mFee = Formatter.formatFeeString(fee)
        }
        return this
    }

    fun setProductId(productId: String?): TrafficPurchaseDialog {
        mProductId = productId ?: ""
        return this
    }

    fun setPhoneNumber(phoneNumber: String?): TrafficPurchaseDialog {
        mPhoneNumber = phoneNumber ?: ""
        return this
    }

    fun setPosition(position: Int): TrafficPurchaseDialog {
        mPosition = position
        return this
    }

    fun setCardOnClickListener(cardOnClickListener: CardClickListener?): TrafficPurchaseDialog {
        this.cardOnClickListener = cardOnClickListener
        return this
    }


}

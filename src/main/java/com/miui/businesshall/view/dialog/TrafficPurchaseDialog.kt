/*
 * Shows a purchase confirmation for a traffic product and hands the purchase off to a listener.
 * Builder-style setters store the title, description, formatted fee, product id, phone number and
 * listener in fields, and each returns the dialog so calls can be chained. onCreate copies those
 * fields into the inflated layout only once, so setters called after the dialog is first shown do
 * not update the text. The buy button dismisses the dialog and then calls the listener, while the
 * close button only dismisses it.
 */
package com.miui.businesshall.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.miui.businesshall.ui.home.viewholder.CardOnClickListener
import com.miui.businesshall.util.DataFormatUtil
import com.miui.businesshall.util.SimInfoUtil
import com.miui.common.folme.FolmeUtils
import com.miui.virtualsim.R
import miuix.appcompat.app.AlertDialog

class TrafficPurchaseDialog(context: Context) : AlertDialog(context) {

    var view: ViewGroup

    private var mProductId: String = ""
    private var mPhoneNumber: String = ""
    private var mTitle: String = ""
    private var mDesc: String = ""
    private var mFee: String = ""
    private var cardOnClickListener: CardOnClickListener? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent, so layout params on its root are ignored, and it
        // is set in init so it is attached before onCreate looks up the views.
        view = inflater.inflate(R.layout.bh_dialog_traffic, null) as ViewGroup
        this.setView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = mTitle
        val tvNumber = findViewById<TextView>(R.id.tv_number)
        tvNumber.text = context.getString(R.string.bh_charged_phone_number, mPhoneNumber)
        val tvDesc = findViewById<TextView>(R.id.tv_desc)
        tvDesc.text = mDesc
        val tvFee = findViewById<TextView>(R.id.tv_fee)
        tvFee.text = mFee
        FolmeUtils.applyTouchEffect(findViewById(R.id.iv_close))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        FolmeUtils.applyTouchEffect(findViewById(R.id.tv_buy))
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // If no listener was set, buying only closes the dialog. An unset phone number or
                // product id is passed as an empty string.
                cardOnClickListener?.purchase(mPhoneNumber, SimInfoUtil.getCurrentImsi(), mProductId, 22)
            }
        })
    }

    /**
     * This overload only stores text for tv_name and does not set the dialog's window title.
     */
    fun setTitle(title: String?): TrafficPurchaseDialog {
        this.mTitle = title ?: ""
        return this
    }

    fun setDesc(desc: String?): TrafficPurchaseDialog {
        this.mDesc = desc ?: ""
        return this;
    }

    /**
     * A null fee leaves any earlier mFee unchanged, while the other setters reset their field to
     * an empty string on null.
     */
    fun setFee(fee: Long?): TrafficPurchaseDialog {
        fee?.let {
            this.mFee = DataFormatUtil.formatFee(it)
        }
        return this;
    }

    fun setProductId(id: String?): TrafficPurchaseDialog {
        this.mProductId = id ?: ""
        return this;
    }

    fun setPhoneNumber(phoneNumber: String?): TrafficPurchaseDialog {
        this.mPhoneNumber = (phoneNumber ?: "")
        return this;
    }

    fun setCardOnClickListener(cardOnClickListener: CardOnClickListener?): TrafficPurchaseDialog {
        this.cardOnClickListener = cardOnClickListener
        return this
    }
}

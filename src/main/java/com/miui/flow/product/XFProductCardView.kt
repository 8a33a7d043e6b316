/*
 * Shows one flow product as a rounded card: the gradient, text colour, title, description, price
 * and gift come from an XFProductInfo, with an optional tag image loaded by Glide. Every
 * constructor inflates the layout and caches the child views, so the setters can be called right
 * after construction. setSubInfo fills the card from the subscription's product and then overlays
 * a verification message, relying on setProductInfo having hidden that message area first.
 */
package com.miui.flow.product

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.miui.flow.account.XFAccountSubInfo
import com.miui.virtualsim.R

class XFProductCardView : CardView {

    /**
     * Read only inside setProductInfo, so it must be set before that call to show or hide the tag
     * for the current product.
     */
    var showTag = false

    private lateinit var vBg: View
    private lateinit var ivTag: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvGift: TextView
    private lateinit var flVerify: FrameLayout
    private lateinit var tvVerify: TextView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.xf_view_product_card, this)

        // Elevation is 0 dp and the corner radius is 11 dp, both converted to pixels for the
        // current display density.
        val cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics)
        cardElevation.also {
            setCardElevation(it)
        }
        val cardCornerRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, resources.displayMetrics)
        cardCornerRadius.also {
            radius = it
        }

        vBg = findViewById(R.id.rlBg)
        ivTag = findViewById(R.id.ivTag)

        tvTitle = findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)
        tvDesc = findViewById(R.id.tvDesc)
        tvPrice = findViewById(R.id.tvPrice)
        tvGift = findViewById(R.id.tvGift)

        flVerify = findViewById(R.id.flVerify)
        tvVerify = flVerify.findViewById(R.id.tvVerify)
    }

    fun setSubInfo(subInfo: XFAccountSubInfo) {
        setProductInfo(subInfo.productInfo)

        // When a verification message exists it takes the tag's place; when the message is empty,
        // flVerify keeps the GONE state set by setProductInfo.
        if (!TextUtils.isEmpty(subInfo.verifyMsg)) {
            ivTag.visibility = View.GONE
            flVerify.visibility = View.VISIBLE
            // Splits the message after half its length plus one: length 6 gives len 4, so "abcdef"
            // shows as "abcd" and "ef" on two lines; lengths 1 and 2 give len equal to the length
            // and stay on one line.
            val len = subInfo.verifyMsg.length / 2 + 1
            if (len < subInfo.verifyMsg.length) {
                val verifyMsg = StringBuilder().append(subInfo.verifyMsg.substring(0, len))
                    .append("\n").append(subInfo.verifyMsg.substring(len)).toString()
                tvVerify.text = verifyMsg
            } else {
                tvVerify.text = subInfo.verifyMsg
            }
        }
    }

    fun setProductInfo(productInfo: XFProductInfo) {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // all three colour fields must hold values such as "#RRGGBB".
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, intArrayOf(
                Color.parseColor(productInfo.cardStartColor),
                Color.parseColor(productInfo.cardEndColor)
            )
        )
        vBg.background = gradientDrawable

        val txtColor = Color.parseColor(productInfo.cardTxtColor)

        tvTitle.text = productInfo.productName
        tvTitle.setTextColor(txtColor)

        tvDesc.text = productInfo.productDesc
        tvDesc.setTextColor(txtColor)

        tvPrice.text = productInfo.productPrice
        tvPrice.setTextColor(txtColor)

        tvGift.text = productInfo.productGift
        tvGift.setTextColor(txtColor)

        flVerify.visibility = View.GONE

        if (showTag && !TextUtils.isEmpty(productInfo.cardTagUrl)) {
            ivTag.visibility = View.VISIBLE
            Glide.with(context).load(productInfo.cardTagUrl).into(ivTag)
        } else {
            ivTag.visibility = View.GONE
        }
    }

}

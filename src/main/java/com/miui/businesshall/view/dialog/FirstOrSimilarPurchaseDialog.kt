/*
 * Confirmation dialog for a purchase whose constructor inflates the layout and whose onCreate
 * wires two buttons that each run their callback and dismiss. flushText fills the buttons and
 * texts from type, purseNum, confuseNum, tag and amount, so those fields are set before it is
 * called. Type 0 asks to confirm a recharge of purseNum, while types 1 to 5 warn that purseNum
 * resembles confuseNum and colour the digits where they differ.
 */
package com.miui.businesshall.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mobile.businesshall.utils.LogUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import miuix.appcompat.app.AlertDialog

class FirstOrSimilarPurchaseDialog(
    context: Context,
    private var cancleCallBack : Runnable?,
    private var confirmCallBack: Runnable?
) : AlertDialog(context) {

    val TAG = "BH-FirstOrFaultPurchaseDialog"
    lateinit var view: ViewGroup
    /**
     * Selects the branch in flushText: 0 is the recharge confirmation, 1 to 5 the similar-number
     * warning with the label from codeToString, and any other value dismisses the dialog.
     */
    var type = 0;
    var purseNum: String? = null; //备选号码
    var confuseNum: String? = null; //混淆号码
    var tag: String? = null; //备选号码或当前号码标签
    /**
     * Only the type 0 text uses it, as the second format argument.
     */
    var amount = "0" // 金额

    init {
        var inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater;
        view = inflater.inflate(
            R.layout.bh_dialog_first_or_fault_purchase,
            null
        ) as ViewGroup;
        setView(view);
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view_cancel = findViewById<TextView>(R.id.view_cancel)
        // A null callback leaves only the dismiss.
        view_cancel.setOnClickListener(View.OnClickListener {
            cancleCallBack?.run()
            this.dismiss()
        })
        val view_confirm = findViewById<TextView>(R.id.view_confirm)
        view_confirm.setOnClickListener(View.OnClickListener {
            confirmCallBack?.run()
            this.dismiss()
        })
    }

    fun flushText() {
        try {
            // Maps types 1 to 5 to the label template for confuseNum; its %1$s slot is located
            // below to find where confuseNum lands.
            val codeToString = hashMapOf(
                1 to R.string.bh_account_bound_number,
                2 to R.string.bh_contact_number,
                3 to R.string.bh_charge_number,
                4 to R.string.bh_saved_number,
                5 to R.string.bh_current_sim_number,
            )
            when (type) {
                0 -> {
                    findViewById<TextView>(R.id.view_confirm).text =
                        VirtualSimApp.getInstance().getString(R.string.bh_misim_recharge)
                    findViewById<TextView>(R.id.view_cancel).text =
                        VirtualSimApp.getInstance().getString(R.string.bh_cancel)
                    val contactNum = VirtualSimApp.getInstance().getString(R.string.bh_not_contact)
                    var confirmStr =
                        VirtualSimApp.getInstance().getString(R.string.bh_charge_confirm)
                    val sb = StringBuilder()
                    // phoneStr always holds at least the space, so the isEmpty check never zeroes
                    // the span; purseNum 13800000000 with tag A gives 13800000000 A, and the blue
                    // span covers those 13 characters where they first appear in summaryStr.
                    sb.append(purseNum ?: "")
                        .append(' ')
                        .append(tag ?: "")
                    val phoneStr = sb.toString()
                    var summaryStr = String.format(confirmStr, phoneStr + " (" + contactNum + ")", amount)
                    val tvPurchaseTip = findViewById<TextView>(R.id.tv_purchase_tip)
                    val parsedStr = SpannableString(summaryStr)
                    val phoneHighlightColor = ForegroundColorSpan(
                        VirtualSimApp.getInstance().getColor(R.color.bh_blue_ff)
                    )
                    parsedStr.setSpan(
                        phoneHighlightColor,
                        summaryStr.indexOf(phoneStr), summaryStr.indexOf(phoneStr) + (if (!TextUtils.isEmpty(phoneStr)) phoneStr.length else 0),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvPurchaseTip.text = parsedStr
                    val tvPurchaseNum = findViewById<TextView>(R.id.tv_purchase_num)
                    tvPurchaseNum.text = ""
                    // The separate number line is cleared and hidden here; types 1 to 5 show it.
                    tvPurchaseNum.visibility = View.GONE
                }

                1, 2, 3, 4, 5 -> {
                    findViewById<TextView>(R.id.view_confirm).text =
                        VirtualSimApp.getInstance().getString(R.string.bh_charge_continue)
                    findViewById<TextView>(R.id.view_cancel).text =
                        VirtualSimApp.getInstance().getString(R.string.bh_exchange_number)
                    val tvPurchaseNum = findViewById<TextView>(R.id.tv_purchase_num)
                    tvPurchaseNum.text = String.format(
                        VirtualSimApp.getInstance().getString(R.string.bh_charged_phone_number, purseNum)
                    )
                    tvPurchaseNum.visibility = View.VISIBLE
                    var confirmStr =
                        VirtualSimApp.getInstance().getString(R.string.bh_similar_number_hint)
                    // The label is inserted at the %1$s slot of the hint and confuseNum at the
                    // %1$s slot of the label, so these two offsets together locate confuseNum in
                    // the final text.
                    val mainStrSpaceIndex = confirmStr.indexOf("%1\$s")
                    val subStrSpaceIndex =
                        VirtualSimApp.getInstance().getString(codeToString[type]!!)
                            .indexOf("%1\$s")
                    var summaryStr = String.format(
                        confirmStr,
                        String.format(
                            VirtualSimApp.getInstance().getString(codeToString[type]!!),
                            confuseNum ?: ""
                        ) + (if (!TextUtils.isEmpty(tag)) "($tag)" else ""),
                        purseNum ?: ""
                    )
                    val tvPurchaseTip = findViewById<TextView>(R.id.tv_purchase_tip)
                    val parsedStr = SpannableString(summaryStr)
                    // All operands are evaluated, so a missing confuseNum fails here and falls into the catch
                    if (
                        purseNum != null && (!TextUtils.isEmpty(parsedStr) and (confuseNum != null)
                                and (purseNum!!.length == confuseNum!!.length))
                    ) {
                        // Collects the positions where the numbers differ; 13812345678 against
                        // 13812345679 gives [10].
                        val pattern = arrayListOf<Int>()
                        for ((index, i) in purseNum!!.withIndex()) {
                            if (i != confuseNum!![index]) {
                                pattern.add(index)
                            }
                        }
                        // Digit i of confuseNum is coloured at spaceIndex + i; with offsets 4 and
                        // 6 the digit at index 10 gets the span 20 to 21. A missing slot gives -1
                        // and skips the colouring.
                        val spaceIndex = mainStrSpaceIndex + subStrSpaceIndex
                        if (mainStrSpaceIndex >= 0 && subStrSpaceIndex >= 0 && spaceIndex >= 0) {
                            for (i in pattern) {
                                val highlightColor = ForegroundColorSpan(
                                    VirtualSimApp.getInstance()
                                        .getColor(R.color.bh_red_f2)
                                )
                                parsedStr.setSpan(
                                    highlightColor, i + spaceIndex, i + spaceIndex + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            // The tip is only set here, so when the lengths differ or a slot is
                            // missing it keeps whatever text it had.
                            tvPurchaseTip.text = parsedStr
                        }
                    }
                }

                else -> {
                    // Unknown types close the dialog without running either callback.
                    this.dismiss()
                }
            }
        } catch (e: Exception) {
            // Any exception in either branch ends here: the dialog closes and confirmCallBack
            // still runs, so the caller proceeds as if confirm had been pressed.
            this.dismiss()
            confirmCallBack?.run()
            LogUtils.e(TAG, "flushTextError", e)
        }
    }
}

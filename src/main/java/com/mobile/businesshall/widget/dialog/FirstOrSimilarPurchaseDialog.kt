/*
 * Shows a confirmation before a number is charged, in one of two forms picked by type. Type 0
 * confirms the charge and colors the number and tag blue. Types 1 to 5 warn that the charged
 * number resembles a known number and color each differing digit red. Callers set type, purseNum,
 * confuseNum, tag and amount, then call flushText, which fills the views found in init. Both
 * buttons run their callback and then dismiss, and any exception while building the text dismisses
 * the dialog and runs the confirm callback.
 */
package com.mobile.businesshall.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.mobile.businesshall.R
import com.mobile.businesshall.common.ModuleApplication

import miuix.appcompat.app.AlertDialog

/**
 * Either callback may be null; the matching button then only dismisses the dialog.
 */
class FirstOrSimilarPurchaseDialog(
    context: Context,
    var cancleCallBack: Runnable?,
    var confirmCallBack: Runnable?
) : AlertDialog(context) {
    lateinit var view_cancel: TextView
    lateinit var view_confirm: TextView
    lateinit var tv_purchase_tip: TextView
    lateinit var tv_purchase_num: TextView
    val inflate: View
    val TAG = "BH-FirstOrFaultPurchaseDialog"
    var type: Int = 0 // 0: purchase confirmation, 1..5: kind of known number the purchased one resembles
    /**
     * Known number compared digit by digit with purseNum in types 1 to 5; it is also formatted
     * into the warning text.
     */
    var confuseNum: String? = null
    /**
     * Number being charged; null is formatted as empty text, but in types 1 to 5 a null value
     * leaves the tip text unset.
     */
    var purseNum: String? = null
    var tag: String? = null
    /**
     * Substituted as the second argument of the type 0 confirmation text.
     */
    var amount: String? = "0"

    init {
        // Views are looked up once here, so flushText can run before the dialog is shown.
        inflate = layoutInflater.inflate(R.layout.bh_dialog_first_or_fault_purchase, null, false)
        setView(inflate)
        view_cancel = inflate.findViewById(R.id.view_cancel)
        view_confirm = inflate.findViewById(R.id.view_confirm)
        tv_purchase_tip = inflate.findViewById(R.id.tv_purchase_tip)
        tv_purchase_num = inflate.findViewById(R.id.tv_purchase_num)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view_cancel.setOnClickListener {
            cancleCallBack?.run()
            dismiss()

        }

        view_confirm.setOnClickListener {
            confirmCallBack?.run()
            dismiss()
        }

    }

    fun flushText() {
        try {
            // Maps types 1 to 5 to the label for where the known number comes from; each label is
            // expected to hold a %1$s placeholder whose offset is used below.
            val simNumberHint = mapOf(
                1 to R.string.bh_account_binded_number,
                2 to R.string.bh_contact_number,
                3 to R.string.bh_charge_number,
                4 to R.string.bh_saved_number,
                5 to R.string.bh_current_sim_number
            )
            when (type) {
                0 -> {
                    view_confirm.text =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_misim_recharge)
                    view_cancel.text =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_cancel)
                    val noContact =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_not_contact)
                    val confirmCharge =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_charge_confirm)
                    // The same string is inserted into the text and then searched for again below
                    // to find where to color it.
                    val numberWithTag = (purseNum ?: "") + " " + (tag ?: "")
                    val formatConfirmCharge =
                        confirmCharge.format("$numberWithTag ($noContact)", amount)
                    val spanContent = SpannableString(
                        formatConfirmCharge
                    )
                    // If numberWithTag is not found in the formatted text, indexOf gives -1,
                    // setSpan throws and the catch block takes over.
                    spanContent.setSpan(ForegroundColorSpan(
                        ModuleApplication.getApplicationContext().getColor(R.color.bh_blue_ff)
                    ), formatConfirmCharge.indexOf(numberWithTag, 0, false),
                        formatConfirmCharge.indexOf(numberWithTag, 0, false) + if (!TextUtils.isEmpty(numberWithTag)) numberWithTag.length else 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_purchase_tip.setText(spanContent)
                    tv_purchase_num.setText("")
                    tv_purchase_num.visibility = View.GONE

                }

                1, 2, 3, 4, 5 -> {
                    view_confirm.text =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_charge_continue)
                    view_cancel.text =
                        ModuleApplication.getApplicationContext()
                            .getString(R.string.bh_exchange_number)
                    tv_purchase_num.text = String.format(
                        ModuleApplication.getApplicationContext()
                            .getString(R.string.bh_charged_phone_number, purseNum)
                    )
                    tv_purchase_num.visibility = View.VISIBLE
                    val similarNumHint =
                        ModuleApplication.getApplicationContext().getString(R.string.bh_similar_number_hint)
                    // Offsets of the %1$s placeholders in the raw templates; their sum is where
                    // confuseNum starts in formatTip, which holds only while nothing before the
                    // placeholders changes length when formatted.
                    val similarNumTagLocation = similarNumHint.indexOf("%1\$s", 0, false)
                    val simNumTag = ModuleApplication.getApplicationContext()
                        .getString(simNumberHint[type]!!)
                    val simNumTagLocation = simNumTag.indexOf("%1\$s", 0, false)
                    // A non-empty tag goes after the known number in parentheses, so it follows
                    // the compared digits and does not shift their positions.
                    val formatSimNumTag = simNumTag.format(confuseNum ?: "") +
                        if (!TextUtils.isEmpty(tag)) "(" + tag + ")" else ""
                    val formatTip =
                        similarNumHint.format(formatSimNumTag, purseNum ?: "")
                    val spanContent = SpannableString(
                        formatTip
                    )
                    val purseNumOrNull = purseNum
                    if (purseNumOrNull != null) {
                        // every operand is evaluated, so a missing confuseNum ends in the catch block
                        if (!TextUtils.isEmpty(spanContent) and (purseNum != null) and (confuseNum != null) and
                            (purseNum!!.length == confuseNum!!.length)
                        ) {
                            // Collects the positions where the two equal-length numbers differ,
                            // e.g. 1234 against 1284 gives [2].
                            var index = 0
                            val differentIndexes = arrayListOf<Int>()
                            for (char in purseNum as String) {
                                if (char != confuseNum!![index++]) {
                                    differentIndexes.add(index - 1)
                                }
                            }
                            // E.g. the hint placeholder at 6 and the label placeholder at 4 put
                            // confuseNum at 10, so a difference at position 2 colors character 12
                            // of the tip.
                            val tagLocation = similarNumTagLocation + simNumTagLocation

                            // If either placeholder is missing, purseNum is null or the lengths
                            // differ, tv_purchase_tip keeps whatever text it had before.
                            if (similarNumTagLocation >= 0 && simNumTagLocation >= 0 && tagLocation >= 0) {
                                for (differentIndex in differentIndexes) {
                                    spanContent.setSpan(
                                        ForegroundColorSpan(
                                            ModuleApplication.getApplicationContext().getColor(R.color.bh_red_f2)
                                        ),
                                        differentIndex + tagLocation,
                                        differentIndex + tagLocation + 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                tv_purchase_tip.setText(spanContent)
                            }

                        }
                    }
                }

                else->{
                    // Any other type closes the dialog without running either callback.
                    dismiss()
                }
            }
        }catch (e:Exception){
            // A failure counts as confirmation: the prompt is dropped and the charge proceeds
            // through the confirm callback, with the error only logged.
            dismiss()
            confirmCallBack?.run()
            Log.e(TAG, "flushTextError", e)

        }

    }
}

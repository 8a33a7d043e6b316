/*
 * Asks the user to enter or edit a phone number in a dialog and checks it on every change.
 * onCreate inflates and wires the layout, and onCreateDialog then places that view in the dialog,
 * so it relies on onCreate running first. mSimInfo is read during onCreate, so it must be set
 * before the fragment is shown. The confirm button passes the text through toPhoneNumber to
 * confirm and then dismisses.
 */
package com.mobile.businesshall.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.utils.toPhoneNumber

import miuix.appcompat.app.AlertDialog

class InputNumberDialogFragment : DialogFragment() {
    val TAG = "BH-FirstOrFaultPurchaseDialog"
    var inflate: View? = null
    var et_input_num:EditText? = null
    /**
     * Called only from the confirm button; if null, the button just dismisses.
     */
    var confirm: ((number: String) -> Unit)? = null
    var mSimInfo: SimInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with a null parent because the AlertDialog built in onCreateDialog hosts it.
        inflate = LayoutInflater.from(context)?.inflate(R.layout.bh_dialog_input_number, null, false)?.also {

            it.findViewById<View>(R.id.view_cancel).setOnClickListener{
                dismiss()
            }
            val view_confrim = it.findViewById<View>(R.id.view_confirm)
            view_confrim.setOnClickListener {
                confirm?.also {
                    it(et_input_num?.text?.toString().toPhoneNumber())
                }
                dismiss()
            }
            val tvWrongTip = it.findViewById<TextView>(R.id.tv_wrong_tip)
            et_input_num = it.findViewById<EditText?>(R.id.et_input_num)?.apply {
                setFocusable(true)
                setFocusableInTouchMode(true)


                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Reads the EditText's own text: a valid number hides the hint and enables
                        // confirm, anything else shows the hint and disables confirm.
                        if (StringUtils.isValidPhone(text.toString())) {
                            tvWrongTip?.visibility = View.INVISIBLE
                            setBackgroundResource(R.drawable.bh_bh_text_input_right)
                            view_confrim.isEnabled = true

                        } else {
                            tvWrongTip.visibility = View.VISIBLE
                            tvWrongTip.text = this@InputNumberDialogFragment.resources.getString(R.string.bh_wrong_number_hint)
                            setBackgroundResource(R.drawable.bh_bh_text_input_wrong)
                            view_confrim.isEnabled = false
                        }

                    }
                })
                // Set after the watcher is added so the prefilled number is checked at once; a
                // null phoneNumber leaves the field empty.
                setText(mSimInfo?.phoneNumber)
                if (text.isNotEmpty()) {
                    // Selects the whole prefilled number so that typing replaces it.
                    setSelection(0, text.length)
                }
            }
        }

        // Posted so the keyboard is requested from the view's message queue once it is attached,
        // when focus can be taken.
        inflate?.post {
            showKeyboard()

        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.bh_edit_sim_num)
        builder.setView(inflate)
        return builder.create()
    }
    fun showKeyboard() {
        et_input_num?.let {mEditText->
            mEditText.setFocusable(true)
            mEditText.setFocusableInTouchMode(true)
            mEditText.requestFocus()
            val im = mEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // findViewById also matches the view itself, so this resolves to mEditText.
            im.showSoftInput(mEditText.findViewById<EditText>(R.id.et_input_num), 0)
        }
    }
}

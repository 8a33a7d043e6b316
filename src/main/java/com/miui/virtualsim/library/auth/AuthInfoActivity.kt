/*
 * Shows a user name and ID number for authentication and hands the confirmed values to a subclass.
 * onCreate binds every view, then asks the subclass's onCreateAuthInfo for data from the launching
 * intent and passes it to showData, so the views must be bound before showData runs. needConfirm
 * chooses between an editable mode, which shows full values and a retry link, and a read-only
 * mode, which shows masked values. A confirm click builds an AuthInfo from the text on screen and
 * calls onConfirmClick. Subclasses report progress through showLoading and failures through
 * showError.
 */
package com.miui.virtualsim.library.auth

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.miui.library.base.component.BaseSpringBackActivity

/**
 * Acts as its own click listener, so taps on both tvRetry and btnConfirm go to onClick below.
 */
abstract class AuthInfoActivity : BaseSpringBackActivity(), View.OnClickListener {
    protected lateinit var  pbLoading: ProgressBar
    protected lateinit var  tvInfo: TextView
    protected lateinit var  rlUserName: RelativeLayout
    protected lateinit var  tvUserName: TextView
    protected lateinit var  etUserName: EditText
    protected lateinit var  tvNameError: TextView
    protected lateinit var  tvIDNumber: TextView
    protected lateinit var  tvIDNumberValue: TextView
    protected lateinit var  tvRetry: TextView
    protected lateinit var  btnConfirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_info)
        val actionBar = getAppCompatActionBar()
        actionBar?.setExpandState(0)
        pbLoading = findViewById(R.id.pbLoading)
        tvInfo = findViewById(R.id.tvInfo)
        rlUserName = findViewById(R.id.rlUserName)
        tvUserName = findViewById(R.id.tvUserName)
        etUserName = findViewById(R.id.etUserName)
        tvNameError = findViewById(R.id.tvNameError)
        tvIDNumber = findViewById(R.id.tvIDNumber)
        tvIDNumberValue = findViewById(R.id.tvIDNumberValue)
        tvRetry = findViewById(R.id.tvRetry)
        tvRetry.setOnClickListener(this)
        btnConfirm = findViewById(R.id.btnConfirm)
        btnConfirm.setOnClickListener(this)
        // Runs last so that showData can reach every lateinit view; reading one before it is
        // assigned would throw UninitializedPropertyAccessException.
        showData(onCreateAuthInfo(intent))
    }

    protected open fun showData(info: AuthInfo) {
        if (needConfirm()) {
            etUserName.isEnabled = true
            rlUserName.setBackgroundResource(R.drawable.common_input)
            etUserName.setText(info.userName)
            // Puts the cursor at the end of the prefilled name.
            etUserName.setSelection(etUserName.text.length)
            tvIDNumberValue.text = info.iDNumber
            tvRetry.visibility = View.VISIBLE
        } else {
            etUserName.isEnabled = false
            rlUserName.setBackgroundResource(R.drawable.common_input)
            // Read-only mode shows masked values, so "abcd" is shown as "a**d".
            etUserName.setText(getSafeUserName(info.userName))
            etUserName.setSelection(etUserName.text.length)
            tvIDNumberValue.text = getSafeIDNumber(info.iDNumber)
            tvRetry.visibility = View.GONE
        }
    }

    /**
     * Also checked on every confirm click, so an override should return the same value it returned
     * when showData ran.
     */
    open fun needConfirm(): Boolean {
        return true
    }

    /**
     * Disables confirm so it cannot fire again while waiting, and hides any name error left by
     * validation.
     */
    fun showLoading() {
        pbLoading.visibility = View.VISIBLE
        rlUserName.setBackgroundResource(R.drawable.common_input)
        tvNameError.visibility = View.GONE
        btnConfirm.isEnabled = false
        btnConfirm.text = ""
    }

    /**
     * Reverses the button and progress changes made by showLoading so the user can try again; the
     * message is shown in a long toast.
     */
    fun showError(errorMsg: String) {
        btnConfirm.isEnabled = true
        btnConfirm.setText(R.string.common_action_ok)
        pbLoading.visibility = View.GONE
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
    }

    abstract fun onCreateAuthInfo(intent: Intent): AuthInfo
    abstract fun onConfirmClick(info: AuthInfo)

    abstract fun onRetryClick()

    /**
     * Keeps the first and last characters and replaces the middle with stars, so "abcd" becomes
     * "a**d"; a two-character name keeps only its last character, so "ab" becomes "*b".
     */
    private fun getSafeUserName(userName: String): String {
        if (userName.length > 2) {
            val sb = StringBuilder()
            sb.append(userName[0])
            for (j in 1 until userName.length -1) {
                sb.append("*")
            }
            sb.append(userName[userName.length - 1])
            return sb.toString()
        }
        return "*" + userName[userName.length - 1]
    }

    /**
     * Replaces positions 10 to 13 of an 18-character number, so "123456789012345678" becomes
     * "1234567890****5678"; numbers of any other length are returned unchanged.
     */
    private fun getSafeIDNumber(iDNumber: String): String {
        if (iDNumber.length == 18) {
            return iDNumber.substring(0, 10) + "****" + iDNumber.substring(14)
        }
        return iDNumber
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnConfirm) {
            if (needConfirm()) {
                // This check trims every character up to and including space, control characters
                // among them, so a name made only of whitespace counts as empty.
                val userName = etUserName.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(userName)) {
                    rlUserName.setBackgroundResource(R.drawable.common_input_error)
                    tvNameError.visibility = View.VISIBLE
                    tvNameError.setText(R.string.auth_user_username_error)
                    return
                }
                // Only editable mode enters the loading state.
                showLoading()
            }
            // Built from what the views show, so in read-only mode the masked strings are passed
            // on; this trim removes plain spaces only.
            val authInfo = AuthInfo(
                etUserName.text.toString().trim { it == ' ' },
                tvIDNumberValue.text.toString().trim { it == ' ' }
            )
            onConfirmClick(authInfo)
        } else if (v.id == R.id.tvRetry) {
            onRetryClick()
        }
    }
}

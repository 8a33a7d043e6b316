/*
 * Shows an identity-verification result screen. Subclasses supply an AuthStatus and an AuthInfo.
 * onCreate inflates the layout, binds the view fields, wires the confirm button, and then renders
 * both objects through showData. The view fields are only usable after super.onCreate has
 * returned.
 */
package com.miui.virtualsim.library.auth

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.miui.library.base.component.BaseSpringBackActivity

abstract class AuthStatusActivity: BaseSpringBackActivity() {
    companion object {
        const val STATUS_SUCCESS = 1
        const val STATUS_MANUAL = 2
        const val STATUS_FAIL = 3
    }

    protected lateinit var ivResult: ImageView
    protected lateinit var tvResult: TextView
    protected lateinit var tvResultHint: TextView
    protected lateinit var tvVerifyInfo: TextView
    protected lateinit var btnConfirm: Button

    /**
     * Both factories are called once from onCreate, after the views are bound, status first and
     * then info.
     */
    abstract fun onCreateAuthStatus(): AuthStatus
    abstract fun onCreateAuthInfo(): AuthInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_status)
        ivResult = findViewById(R.id.ivResult)
        tvResult = findViewById(R.id.tvResult)
        tvResultHint = findViewById(R.id.tvResultHint)
        tvVerifyInfo = findViewById(R.id.tvVerifyInfo)
        btnConfirm = findViewById(R.id.btnConfirm)
        btnConfirm.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onConfirmClicked()
            }
        })
        val authStatus = onCreateAuthStatus()
        val authInfo = onCreateAuthInfo()
        showData(authStatus, authInfo)
    }

    private fun showData(authStatus: AuthStatus, authInfo: AuthInfo) {
        // 认证结果
        when (authStatus.status) {
            AuthStatusActivity.STATUS_SUCCESS -> {
                ivResult.setImageResource(R.mipmap.auth_success)
                tvResult.setText(R.string.auth_result_success)
            }
            AuthStatusActivity.STATUS_MANUAL -> {
                ivResult.setImageResource(R.mipmap.auth_manual)
                tvResult.setText(R.string.auth_result_manual)
            }
            else -> {
                ivResult.setImageResource(R.mipmap.auth_error)
                tvResult.setText(R.string.auth_result_fail)
            }
        }

        // 认证结果提示信息
        val message = authStatus.message
        if (!message.isNullOrEmpty()) {
            tvResultHint.setText(message)
        } else {
            // The hint is never made visible here, so a non-empty message shows only if the layout
            // leaves the view visible.
            tvResultHint.visibility = View.GONE
        }

        // 实名信息
        val authName = authInfo.userName
        // An empty name hides the line. Otherwise the label and the masked name are joined through
        // the colon format string.
        if (authName.length > 0) {
            tvVerifyInfo.visibility = View.VISIBLE
            tvVerifyInfo.text = getString(R.string.common_symbol_colon,
                    getString(R.string.auth_info_label), getSafeUserName(authName))
        } else {
            tvVerifyInfo.visibility = View.GONE
        }
    }

    /**
     * Finishes the screen by default; subclasses may override to add or replace behaviour.
     */
    open fun onConfirmClicked() {
        finish()
    }

    // Masks all characters except the first and last ones
    private fun getSafeUserName(name: String): String {
        // For example, "Alice" becomes "A***e". A name of one or two characters keeps only its
        // last character, so "Li" gives "*i" and "X" gives "*X". An empty name never reaches here,
        // because showData checks the length first.
        return if (name.length > 2) {
            val lastIndex = name.length - 1
            StringBuilder().apply {
                append(name[0])
                for (i in 1 until lastIndex) {
                    append("*")
                }
                append(name[lastIndex])
            }.toString()
        } else {
            "*" + name[name.length - 1]
        }
    }
}

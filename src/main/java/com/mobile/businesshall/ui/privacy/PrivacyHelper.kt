/*
 * Handles privacy consent in one of two ways: it opens the security center's system permission
 * declaration page when that page resolves, or it shows an in-app agreement dialog. The dialog's
 * buttons call privacy, which sets the accepted flag in NetworkConfig only on acceptance and
 * reports the choice to the IPrivacyAction passed in. The result of the system page comes back to
 * the caller's onActivityResult under request code 20.
 */
package com.mobile.businesshall.ui.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.util.Log
import androidx.fragment.app.Fragment
import com.mobile.businesshall.R
import com.mobile.businesshall.common.interfaces.IPrivacyAction
import com.miui.businesshall.util.BusinessInternationalManager
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.NetworkConfig
import miuix.appcompat.app.AlertDialog

class PrivacyHelper(var mIpricacy: IPrivacyAction) {
    companion object {
        const val TAG = "PrivacyHelper"
    }

    // 请求系统权限声明
    fun requestSystemPermission(fragment: Fragment?, activity: Activity?): Boolean {
        // Without an activity nothing can be launched, so false tells the caller the system page
        // was not shown.
        if (activity == null) {
            return false
        }

        val summaryDesc =
            activity.resources.getStringArray(R.array.bh_required_permission_list_all_desc)
        val intent = Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE")
        // Limited to the security center package, so only that app's handler for the action can
        // resolve it.
        intent.setPackage("com.miui.securitycenter")
        intent.putExtra(
            "app_name",
            activity.resources.getString(R.string.bh_app_name)
        )
        intent.putExtra(
            "all_purpose",
            activity.resources.getString(R.string.bh_function_desc)
        )
        intent.putExtra("use_network", true)
        intent.putExtra("user_agreement", BusinessInternationalManager.getLicense())
        intent.putExtra("privacy_policy", BusinessInternationalManager.getPrivacyUrl())
        intent.putExtra("mandatory_permission", false)
        intent.putExtra("optional_perm_show", false)
        intent.putExtra(
            "agree_desc",
            activity.resources.getString(R.string.bh_option_agree_dec)
        )
        // Checking for a matching activity first avoids starting an action this system does not
        // provide.
        if (activity.packageManager
                .queryIntentActivities(intent, 0).size > 0
        ) {
            Log.i(TAG, "open securecenter permission page")
            // Starting from the fragment when one is given sends the result to the fragment's
            // onActivityResult instead of the activity's.
            if (fragment == null) {
                activity.startActivityForResult(intent, 20)
            } else {
                fragment.startActivityForResult(intent, 20)
            }
            return true
        }
        Log.i(
            TAG,
            "Don't support SYSTEM_PERMISSION_DECLARE"
        )
        return false
    }

    fun showAlertDialog(mContext: Context?) {
        if (mContext == null) {
            return
        }
        // The dialog cannot be cancelled, so the user must choose one of the two buttons.
        val dialog = AlertDialog.Builder(mContext)
            .setTitle(R.string.cta_dialog_title)
            .setCancelable(false)
            .setMessage(
                CommonUtil.formatAgreeMiRoamingUserProtocolContent(
                    mContext
                )
            )
            .setPositiveButton(R.string.cta_dialog_ok) { dialog, which -> privacy(true) }
            .setNegativeButton(R.string.cta_dialog_cancel) { dialog, which -> privacy(false) }
            .create()
        dialog.show()
        // Auto-linking is turned off, and LinkMovementMethod makes the links already in the
        // formatted message clickable.
        dialog.messageView.autoLinkMask = 0
        dialog.messageView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun privacy(accept: Boolean) {
        if (accept) {
            // Declining leaves the flag unchanged rather than setting it to false.
            NetworkConfig.isPrivacyAccepted = true
            mIpricacy.onPrivacy(true)
        } else {
            mIpricacy.onPrivacy(false)
        }
    }

}

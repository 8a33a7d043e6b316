/*
 * Wraps Android runtime permission checks and requests for activities and fragments, shows dialogs
 * that send the user to a system permission editor, and decides whether to open the account
 * authorization screen. A single-permission request passes through hasPermission, then an
 * API-level check, then PermissionStatus, which asks a permission-manager content provider whether
 * the permission was denied. requestPermissions is called only if none of these ends the flow. The
 * RESULT_ constants tell the caller which path was taken. PermissionStatus caches one support flag
 * for the whole process after the first successful metadata read, and PermissionTipDialog builds
 * two-button tip dialogs without showing them.
 */
package com.mobile.businesshall.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.mobile.businesshall.R
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.AccountConstants
import com.mobile.businesshall.ui.privacy.AccountAuthActivity
import com.miui.businesshall.util.BusinessInternationalManager
import miuix.appcompat.app.AlertDialog

object PermissionUtil {
    /**
     * Request code passed by requestPermission and requestPermissions, so their results reach
     * onRequestPermissionsResult under this value.
     */
    const val REQUEST_CODE: Int = 100
    const val REQUEST_CODE_SETTINGS: Int = 111
    //已经授权，无需申请
    const val RESULT_GRANTED = 0
    //已发起申请
    const val RESULT_REQUESTED = 1
    //无法申请（系统版本过低或权限已被拒绝）
    const val RESULT_SKIPPED = 2
    //context为空
    const val RESULT_NO_CONTEXT = 3

    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Chooses a path by the runtime type of any, checking Fragment before Activity, and both paths
     * use REQUEST_CODE. Any other type returns -1, a value outside the RESULT_ constants. message
     * is a string resource id, shown only when the permission was already denied. A non-null
     * strongPermission is requested together with permission, but only permission drives the
     * granted and denied checks.
     */
    fun requestPermission(any: Any, permission: String,
                          strongPermission: String?,
                          message: Int): Int {
        return if (any is Fragment) {
            requestFragmentPermission(any, permission, strongPermission, REQUEST_CODE, message)
        } else if (any is Activity) {
            requestActivityPermission(any, permission, strongPermission, REQUEST_CODE, message)
        } else {
            -1
        }
    }

    //申请单个权限
    private fun requestActivityPermission(context: Activity, permission: String,
                                          strongPermission: String?,
                                          requestCode: Int,
                                          message: Int): Int {
        // The order matters. An existing grant wins even on old API levels, and the denied check
        // runs only from API 23 on, where Activity.requestPermissions exists.
        if (hasPermission(context, permission)) {
            return RESULT_GRANTED
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return RESULT_SKIPPED
        }
        //权限已被拒绝时，弹窗引导去设置页开启
        if (PermissionStatus.isPermissionDenied(context, permission, "")) {
            showPermissionDialog(context, message)
            // The user gets the settings dialog instead of a system prompt, and the caller sees
            // RESULT_SKIPPED.
            return RESULT_SKIPPED
        }
        //发起申请
        context.requestPermissions(if (strongPermission != null)
            arrayOf(permission, strongPermission) else arrayOf(permission),
            requestCode)
        // RESULT_REQUESTED only means the prompt was started; the outcome arrives later through
        // the permission callback with requestCode.
        return RESULT_REQUESTED
    }

    private fun requestFragmentPermission(fragment: Fragment, permission: String,
                                          strongPermission: String?,
                                          requestCode: Int,
                                          message: Int): Int {
        // A detached fragment has no context, so nothing can be checked or shown.
        if (fragment.context == null) return RESULT_NO_CONTEXT
        try {
            val context = fragment.context!!

            if (hasPermission(context, permission)) {
                return RESULT_GRANTED
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return RESULT_SKIPPED
            }
            //权限已被拒绝时，弹窗引导去设置页开启
            if (PermissionStatus.isPermissionDenied(fragment.requireContext(), permission, "")) {
                showPermissionDialog(fragment.requireContext(), message)
                return RESULT_SKIPPED
            }
            //发起申请
            fragment.requestPermissions(if (strongPermission != null) arrayOf(permission, strongPermission) else arrayOf(permission), requestCode)
            return RESULT_REQUESTED
        }catch (e: Exception){
            return RESULT_NO_CONTEXT
        }
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, permissionDesc: Array<String>): Int {
        return requestPermissionsWithCode(activity, permissions, permissionDesc, REQUEST_CODE)
    }

    /**
     * Batch path: only the permissions not yet granted are requested, so [CAMERA, LOCATION] with
     * CAMERA granted asks only for LOCATION. Unlike the single-permission path, it shows no denied
     * dialog.
     */
    fun requestPermissionsWithCode(activity: Activity, permissions: Array<String>, permissionDesc: Array<String>, code: Int): Int {
        val requestPermission = java.util.ArrayList<String>()
        for (i in permissions.indices) {
            if (!hasPermission(activity, permissions[i])) {
                requestPermission.add(permissions[i])
            }
        }
        // An empty permissions array also lands here and returns RESULT_GRANTED.
        if (requestPermission.isEmpty()) {
            return RESULT_GRANTED
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return RESULT_SKIPPED
        }

        activity.requestPermissions(requestPermission.toTypedArray(), code)
        return RESULT_REQUESTED
    }

    /**
     * Builds and shows the dialog at once. The positive button opens the app's permission editor,
     * and the negative button only dismisses.
     */
    fun showPermissionDialog(context: Context, message: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.permission_dailog_title))
        builder.setMessage(context.resources.getString(message))
        builder.setPositiveButton(context.resources.getString(R.string.permission_dailog_positive_button)
        ) { dialog, which -> openPermissionSettings(context, dialog, which)}
        builder.setNegativeButton(context.resources.getString(R.string.bh_cancel)) {dialog, which -> dismissDialog(dialog, which)}
        builder.create().show()
    }

    private fun openPermissionSettings(context: Context, dialog: DialogInterface, which: Int) {
        // The package name goes in extra_pkgname so the editor opens on this app; the dialog is
        // dismissed after the activity starts.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
        intent.putExtra("extra_pkgname", context.getPackageName())
        context.startActivity(intent)
        dialog.dismiss()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * 检测账号客户端是否安装
     */
    fun isAccountAppInstalled(): Boolean {
        // Looks up the login-auth action restricted to the account package; any resolving activity
        // counts as installed. It uses the application context, so no caller context is needed.
        val intent =
            Intent("com.xiaomi.account.action.SYSTEM_ACCOUNT_LOGIN_AUTH")
        intent.setPackage("com.xiaomi.account")
        val packageManager: PackageManager = ModuleApplication.getApplicationContext().getPackageManager()
        val resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        return !resolveInfos.isEmpty()
    }

    /**
     * 构建拉起小米账号的Intent
     */
    fun buildAccountAuthIntent(context: Context): Intent {
        // isAccountAppInstalled checks this same action and package, so a true result there means
        // this intent resolves.
        val intent =
            Intent("com.xiaomi.account.action.SYSTEM_ACCOUNT_LOGIN_AUTH")
        intent.setPackage("com.xiaomi.account")
        intent.putExtra("3rd_app_name", context.getString(R.string.bh_app_name)) // 应用名称
        intent.putExtra("3rd_app_sid_or_auth_type", AccountConstants.SID_OR_AUTH_TYPE)
        intent.putExtra("show_other_login", false)
        intent.putExtra("3rd_app_user_agreement_url", BusinessInternationalManager.getLicense())
        intent.putExtra("3rd_app_privacy_policy_url", BusinessInternationalManager.getPrivacyUrl())
        return intent
    }

    /**
     * 检查是否已经同意账号服务协议（本地标志位）
     */
    fun hasAgreedAccount(): Boolean {
        // Defaults to false when the preference is missing, so a fresh install counts as not
        // agreed.
        return PreferenceUtils.get("bh_has_agree_account", false)
    }

    /**
     * 完整检测和拉起流程 - 一次性解决
     */
    fun checkAccountAuth(activity: Context?, onSkipAuth: Runnable? = null, onAuthLaunched: Runnable? = null) {
        // The auth screen opens only when the account app is installed and agreement is still
        // missing. Every other combination runs onSkipAuth.
        val isInstalled: Boolean = isAccountAppInstalled()
        val hasAgreed: Boolean = hasAgreedAccount()

        if (!hasAgreed && isInstalled) {
            // 需要拉起账号授权
            activity?.let {
                val intent = Intent(it, AccountAuthActivity::class.java)
                it.startActivity(intent)
            }
            // Runs even when activity is null and nothing was started.
            onAuthLaunched?.run()
        } else {
            // 不需要拉起账号授权
            onSkipAuth?.run()
        }
    }


    /**
     * Returns dialogs without calling show(), so the caller decides when to display them.
     */
    object PermissionTipDialog {
        fun createCallPermissionTipDialog(context: Context, callback: DialogInterface.OnClickListener?): Dialog {
            return createTipDialog(
                context = context,
                titleRes = R.string.permission_call_dialog_title,
                messageRes = R.string.permission_call_dialog_content,
                positiveListener = callback
            )
        }

        /**
         * Produces the same title, message and default buttons as createCallPermissionTipDialog;
         * the listener is attached only to the positive button.
         */
        fun createCallPermissionDialog(context: Context, listener: DialogInterface.OnClickListener?): Dialog {
            return createTipDialog(
                context = context,
                titleRes = R.string.permission_call_dialog_title,
                messageRes = R.string.permission_call_dialog_content,
                positiveListener = listener
            )
        }

        /**
         * The positive button only forwards to its listener and leaves dismissal to it. The
         * negative button forwards to its listener and then dismisses explicitly. The title
         * defaults to the general permission title, and the button labels default to the common OK
         * and cancel strings.
         */
        private fun createTipDialog(
            context: Context,
            @StringRes titleRes: Int = R.string.permission_dailog_title,
            @StringRes messageRes: Int,
            positiveListener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener? = null,
            @StringRes negativeTextRes: Int = R.string.common_permission_cancel,
            @StringRes positiveTextRes: Int = R.string.common_permission_ok
        ): Dialog {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.resources.getString(titleRes))
            builder.setMessage(context.resources.getString(messageRes))
            // 设置确认按钮
            builder.setPositiveButton(context.resources.getString(positiveTextRes)) { dialog, which ->
                invokeListener(positiveListener, dialog, which)
            }

            // 设置取消按钮
            builder.setNegativeButton(context.resources.getString(negativeTextRes)
            ) { dialog, which ->
                invokeListenerAndDismiss(negativeListener, dialog, which)
            }
            return builder.create()
        }

        private fun invokeListener(
            listener: DialogInterface.OnClickListener?,
            dialog: DialogInterface,
            which: Int
        ) {
            listener?.onClick(dialog, which)
        }

        private fun invokeListenerAndDismiss(
            listener: DialogInterface.OnClickListener?,
            dialog: DialogInterface,
            which: Int
        ) {
            listener?.onClick(dialog, which)
            dialog.dismiss()
        }
    }
    /**
     * Asks the permission-manager package whether it can report per-permission state, and if so
     * queries that state through its content provider.
     */
    object PermissionStatus{
        private const val TAG = "PermissionStatus"
        /**
         * Process-wide cache: -1 means not yet determined, 1 supported, 0 not supported.
         */
        private var supportState:Int =  -1
        const val STATUS_UNKNOWN = -1

        /**
         * Reads the permission-manager package's meta-data once. An int flag equal to 1, or
         * failing that a boolean flag set to true, means supported. If the context is null, the
         * package is missing or metaData is null, the exception is printed and false is returned.
         * In that case the cache stays -1, so the next call tries again.
         */
        fun isPermissionStateSupported(context: Context?): Boolean {
            if (supportState == -1) {
                val applicationInfo: ApplicationInfo
                try {
                    applicationInfo = context!!.packageManager.getApplicationInfo(
                        "com.lbe.security.miui",
                        PackageManager.GET_META_DATA
                    )
                    var support: Boolean =
                        applicationInfo.metaData.getInt("miui.supportGetPermissionStateVersion", 0) == 1
                    if (!support) {
                        support =
                            applicationInfo.metaData.getBoolean("miui.supportGetPermissionState", false)
                    }
                    supportState = if (support) 1 else 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
            return supportState == 1
        }

        /**
         * 有权限管理的情况判断是否被拒绝
         */
        fun isPermissionDenied(context: Context, permission: String?, name: String): Boolean {
            // Denied here means the provider flag equals STATUS_UNKNOWN (-1). Without provider
            // support nothing counts as denied, so callers go on to a normal request.
            return isPermissionStateSupported(context) && getPermissionStatus(
                context,
                permission,
                name
            ) == STATUS_UNKNOWN
        }

        /**
         * 查询权限管理中该权限的状态标志
         */
        private fun getPermissionStatus(
            context: Context,
            permissionName: String?,
            permissionOps: String
        ): Int {
            val data =
                Bundle()
            data.putString("permissionName", permissionName)
            // A synchronous provider call to getPermissionState, with only permissionName in the
            // extras; the answer comes back in the result Bundle.
            val b = context.contentResolver.call(
                Uri.parse("content://com.lbe.security.miui.autostartmgr"),
                "getPermissionState", null, data
            )
            // getInt yields 0 when "flag" is absent, and 0 does not count as denied.
            val flag: Int = b!!.getInt("flag")
            Log.i(TAG, "getPermissionStatus: .$permissionName, flag = $flag")
            return flag
        }

    }
}

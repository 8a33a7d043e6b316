/*
 * Builds the location-permission explanation dialog and decides whether it should appear. The
 * private builder turns string resources into a dialog whose positive button forwards to the
 * caller's listener and whose negative button runs an optional listener before dismissing. The
 * flag is recomputed on every read from the virtual SIM setting and the location permission state.
 */
package com.miui.virtualsim.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.provider.MiuiSettings
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.RuntimePermissionsUtil
import miuix.appcompat.app.AlertDialog

object DialogUtils {
    private fun showPermissionTipDialog(
        context: Context,
        titleRes: Int = R.string.permission_dailog_title,
        messageRes: Int,
        listener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener? = null,
        cancelRes: Int = R.string.common_permission_cancel,
        okRes: Int = R.string.common_permission_ok
    ): Dialog {
        // The dialog is only created here, not shown; callers must call show() on the returned
        // instance.
        val dialog = AlertDialog.Builder(context)
            .setTitle(context.resources.getString(titleRes))
            .setMessage(context.resources.getString(messageRes))
            .setPositiveButton(
                context.resources.getString(okRes)
            ) { dialog, which ->
                listener?.onClick(dialog, which)
            }.setNegativeButton(
                context.resources.getString(cancelRes)
            ) { dialog, which ->
                negativeListener?.onClick(dialog, which)
                // Dismissal comes after the negative listener, so that listener runs while the
                // dialog is still showing.
                dialog.dismiss()
            }.create()
        return dialog
    }

    fun showLocationPermissionTipDialog(
        context: Context,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        // Cancel and OK texts take their defaults, and no negative listener is set.
        return showPermissionTipDialog(
            context,
            R.string.permission_location_dialog_title,
            R.string.permission_location_dialog_content,
            listener
        )
    }

    var shouldShowLocationPermissionTipDialog: Boolean = false
        get() {
            // Each read overwrites any assigned value, so a setter call never sticks; the result
            // is true only when virtual SIM is disabled and location permission is missing.
            field = !MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance()) && !RuntimePermissionsUtil.hasLocationPermission(
                VirtualSimApp.getInstance()
            )
            return field
        }
}

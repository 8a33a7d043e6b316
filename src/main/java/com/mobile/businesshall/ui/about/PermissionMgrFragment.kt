/*
 * Lists three runtime permissions as rows built from a fixed table, and keeps each row's granted
 * state in step with the system. bindPermissions rebuilds the rows both in onResume and after a
 * permission request answers, so changes made here or in system settings show when the page comes
 * back. A tap acts on the granted value read when the row was built: it either requests that
 * single permission under REQUEST_PERMISSION or opens the app's details screen in settings.
 */
package com.mobile.businesshall.ui.about

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.BaseFragment
import com.mobile.businesshall.base.BasePresenter

/**
 * The permissions the business hall uses, each with why it is needed and whether it is granted. A
 * permission not granted yet is asked for; a granted one opens the app's system settings, where it
 * can be taken back.
 */
class PermissionMgrFragment : BaseFragment<BasePresenter?>() {

    /**
     * Holds a permission name plus the string resource ids of its title and its explanation.
     */
    private class HallPermission(val permission: String, val title: Int, val description: Int)

    private val permissions = listOf(
        HallPermission(Manifest.permission.READ_PHONE_STATE, R.string.bh_permission_phone_title, R.string.bh_permission_phone_desc),
        HallPermission(Manifest.permission.READ_CONTACTS, R.string.bh_permission_contacts_title, R.string.bh_permission_contacts_desc),
        HallPermission(Manifest.permission.READ_CALL_LOG, R.string.bh_permission_call_log_title, R.string.bh_permission_call_log_desc)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bh_fragment_permission_mgr, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The rows are rebuilt on every return, so a change made in system settings shows at once.
        bindPermissions()
    }

    private fun bindPermissions() {
        // Returns quietly when the view is not created yet or already destroyed, since there are
        // no rows to fill.
        val root = view ?: return
        val context = root.context
        val list = root.findViewById<LinearLayout>(R.id.ll_permissions)
        // Old rows are removed first; without this each resume would append another set of three
        // rows.
        list.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (item in permissions) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and is added explicitly at the end of the loop.
            val row = inflater.inflate(R.layout.bh_item_permission, list, false)
            val granted = context.checkSelfPermission(item.permission) == PackageManager.PERMISSION_GRANTED
            row.findViewById<TextView>(R.id.tv_permission_title).setText(item.title)
            row.findViewById<TextView>(R.id.tv_permission_desc).setText(item.description)
            val state = row.findViewById<TextView>(R.id.tv_permission_state)
            state.setText(if (granted) R.string.bh_permission_granted else R.string.bh_permission_not_granted)
            // The activated flag carries the granted state to the state view alongside its text.
            state.isActivated = granted
            row.setOnClickListener {
                // granted is the value captured at build time; because the rows are rebuilt on
                // resume and on the request result, it matches the system in those flows.
                if (granted) {
                    openAppSettings()
                } else {
                    requestPermissions(arrayOf(item.permission), REQUEST_PERMISSION)
                }
            }
            list.addView(row)
        }
    }

    private fun openAppSettings() {
        // When the fragment is no longer attached there is no context, and nothing happens.
        val context = context ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        // The settings screen is started only if some activity resolves the intent, so a device
        // without one does not throw ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this page's own request code refresh the rows; the result arrays are not
        // read, because bindPermissions checks every permission again itself.
        if (requestCode == REQUEST_PERMISSION) {
            bindPermissions()
        }
    }

    companion object {
        private const val REQUEST_PERMISSION = 31
    }
}

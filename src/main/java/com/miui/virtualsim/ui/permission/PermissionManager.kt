/*
 * Shows a PermissionFragment and passes every permission result the activity receives on to each
 * fragment it currently holds.
 */
package com.miui.virtualsim.ui.permission

import android.os.Bundle

import com.miui.virtualsim.R
import com.miui.virtualsim.ui.BaseActivity

class PermissionManager : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perimission_manager)

        // On restore the fragment manager recreates the fragment itself, so adding one again would
        // duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, PermissionFragment())
                .commit()
        }

        actionBar?.setTitle(R.string.title_permission_management)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        supportFragmentManager.fragments.let {
            for (f in it) {
                // All fragments get the same request code, so each must check it to claim only its
                // own results.
                f.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}

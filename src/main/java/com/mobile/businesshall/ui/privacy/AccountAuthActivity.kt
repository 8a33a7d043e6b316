/*
 * Launches the account authorization intent from PermissionUtil as soon as it is created, saves
 * consent if that screen returns OK, and finishes in every case.
 */
package com.mobile.businesshall.ui.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.PreferenceUtils

class AccountAuthActivity : AbstractPaddingActivity<BasePresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(PermissionUtil.buildAccountAuthIntent(this), 111, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request saves the agreement flag; cancelling or any other
        // result just closes the screen.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            PreferenceUtils.put("bh_has_agree_account", true)
        }
        finish()
    }
}

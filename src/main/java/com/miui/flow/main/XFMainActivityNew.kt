/*
 * Hosts the main screen, but only sets it up after the virtual SIM protocol has been agreed to,
 * either already or through the welcome screen. Setup in init registers this activity for request
 * events, starts the configuration request and builds the XFMainViewManager. That manager then
 * receives refresh, back-press, destroy and location-permission results from this activity.
 * Because init can be deferred or never run, viewManager may still be unassigned, and onDestroy
 * and onBackPressed check for that first. Request events are filtered in onEvent, and only the
 * privacy-policy response leads to a dialog.
 */
package com.miui.flow.main

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import com.miui.common.service.PrivacyService
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.settings.XF5GSwitchMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.library.base.component.BaseActivity
import com.miui.library.base.utils.BaseUtils
import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.network.EventRequestMgr
import com.miui.virtualsim.runnable.ConfigureRequest
import com.miui.virtualsim.ui.WelcomeActivity
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.VirtualSimConstants
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AlertDialog

class XFMainActivityNew : BaseActivity(), IRefreshListener {

    val TAG = XFMainActivityNew::class.java.getSimpleName()
    private lateinit var viewManager : XFMainViewManager
    /**
     * Checked in onActivityResult, where a RESULT_CANCELED result for this code closes the
     * activity.
     */
    val REQUST_LOGIN = 0x7d1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each action bar call uses ?., so a missing action bar just skips this setup.
        getAppCompatActionBar()?.setDisplayHomeAsUpEnabled(false)
        getAppCompatActionBar()?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM)
        getAppCompatActionBar()?.setExpandState(0)
        getAppCompatActionBar()?.setResizable(false)

        getAppCompatActionBar()?.setTitle(" ")

        setContentView(R.layout.xf_activity_main_new)

        // Pads the container only on the left and right, and onConfigurationChanged reapplies the
        // same padding on fold devices.
        findViewById<FrameLayout>(R.id.container).setPadding(
            resources.getDimensionPixelSize(R.dimen.xf_main_padding_new),
            0,
            resources.getDimensionPixelSize(R.dimen.xf_main_padding_new),
            0
        )

        // Either calls init right away or defers it until the welcome screen returns RESULT_OK, so
        // nothing set up in init can be assumed after onCreate.
        judgePrivacy()
    }

    internal fun init() {
        // Registration happens before the configuration request is issued, and onDestroy undoes
        // it.
        EventRequestMgr.register(this)
        ConfigureRequest.commonRequest()
        // init is the only place viewManager is assigned, with the content root id and the
        // container id.
        viewManager = XFMainViewManager(this, android.R.id.content, R.id.container)
        viewManager.onCreate()

        XF5GSwitchMgr.getInstance().update5gSwitchData()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The dimension is read again from resources, so the padding can follow the new
        // configuration, but only on fold devices.
        if (BaseUtils.isFoldDevice()) {
            findViewById<FrameLayout>(R.id.container).setPadding(
                resources.getDimensionPixelSize(R.dimen.xf_main_padding_new),
                0,
                resources.getDimensionPixelSize(R.dimen.xf_main_padding_new),
                0
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // init may never have run, for example when the welcome screen returned something other
        // than RESULT_OK.
        if (::viewManager.isInitialized) {
            viewManager.onDestory()
        }
        EventRequestMgr.unregister(this)
    }

    override fun onRefresh() {
        // Forwards to the view manager, so this relies on init having run.
        viewManager.onRefresh()
    }

    override fun onBackPressed() {

        // The confirm dialog is shown only on the main fragment and only while the preference flag
        // is false, and its listener finishes the activity. Any other case falls back to default
        // back handling.
        if (::viewManager.isInitialized && viewManager.isMainFragment() && !XFPreferenceUtil.getShowBackPressDialog()) {
            val onClickListener = DialogInterface.OnClickListener { _, _ -> finish() }
            viewManager.onBackPress(onClickListener)
        } else {
            super.onBackPressed()
        }

    }


    fun showPopWindow(popDiversion: XFDiversionHelper.PopDiversion) {
        // Waits popDiversion.delayTime milliseconds on a Handler tied to the current thread's
        // looper, then starts XFPopupActivity with the diversion as a Parcelable extra under
        // "popDiversion".
        Handler().postDelayed({
            val intent = Intent(this, XFPopupActivity::class.java)
            intent.putExtra("popDiversion", popDiversion.diversion as Parcelable)
            overridePendingTransition(0, 0)
            startActivity(intent)
        }, popDiversion.delayTime)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // For request code 4097, scans the results for fine location. A grant calls
            // updateTypeAgreeGps, and a denial passes 5 to updateTypeDenyGps.
            4097 -> for (i in permissions.indices) {
                val permission = permissions[i]
                if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "onRequstPermissionResult  not granted")
                        viewManager.updateTypeDenyGps(5)
                        // After a denial, false here means the system will not explain the request
                        // again, so the dialog points the user to the permission editor instead.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showLocationPermissionDialog()
                        }
                        // Leaves the whole callback, so no later entries in permissions are
                        // examined.
                        return
                    } else {
                        viewManager.updateTypeAgreeGps()
                    }
                }
            }
            else -> Unit
        }
    }

    private fun showLocationPermissionDialog() {
        // The message text has the app name filled in. The positive button passes this package
        // name as extra_pkgname, and cancel closes the dialog without changing anything.
        val alertDialog = AlertDialog.Builder(this).setTitle(
            resources.getString(R.string.public_request_location_permission_dialog_title)
        ).setMessage(
            resources.getString(
                R.string.public_request_location_permission_dialog_desc,
                resources.getString(R.string.mm_app_name)
            )
        ).setPositiveButton(
            resources.getString(R.string.permission_dailog_positive_button)
        ) { _, _ ->
            // 跳转到应用权限编辑界面
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
            intent.putExtra("extra_pkgname", packageName)
            startActivity(intent)
        }
            .setNegativeButton(
                resources.getString(R.string.cancel)
            ) { dialog, _ ->
                dialog.cancel()
                dialog.dismiss()
            }.setOnDismissListener { }.create()
        alertDialog.show()
    }

    // onCreate 中调用
    private fun judgePrivacy() {

        // 隐私保护政策
        if (!CommonUtil.isAgreeVirtualSimProtocal()) {

            // Registering here happens during onCreate, before the activity starts, which the
            // Activity Result API requires. RESULT_OK runs init and result code 2 finishes the
            // activity. Any other result leaves the activity open without init.
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                val intent = it.data
                when (it.resultCode) {
                    Activity.RESULT_OK -> {
                        init()
                    }
                    2 -> finish()
                    else -> {
                    }
                }
            }.launch(
                Intent(
                    this, WelcomeActivity::class.java
                )
            )
            // Passing 0 for both animations removes the transition into the welcome screen.
            overridePendingTransition(0, 0)
        } else {
            init()
        }
    }


    fun onEvent(event: EventRequestMgr.RequestEvent) {
        // Request ids are the hash code of the constant, so only privacy-policy responses are
        // handled and every other event is ignored.
        if (event.requestId == VirtualSimConstants.GET_PRIVACY_POLICY.hashCode()) {
            processGetPrivacyPolicy(event)
        }
    }

    private fun processGetPrivacyPolicy(event: EventRequestMgr.RequestEvent) {
        // A nonzero errCode is ignored without logging, and the dialog needs both title and
        // content to be non-empty.
        if (event.errCode == 0) {
            try {
                // If "result" is missing, getJSONObject throws, the exception is logged and no
                // dialog appears.
                val result = event.response.getJSONObject("result")
                val title: String = result.optString("title")
                val content: String = result.optString("content")
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle(title)
                    // The content is rendered as HTML, so it can hold the links made clickable
                    // below.
                    alertDialog.setMessage(Html.fromHtml(content))
                    // Confirming schedules PrivacyService only when an account name exists for
                    // "miroaming".
                    alertDialog.setPositiveButton(R.string.xf_action_confirm) { _, _ ->
                        if (!TextUtils.isEmpty(
                                VirtualSimAccountManager.getInstance()
                                    .getAccountNameFor("miroaming")
                            )
                        ) {
                            PrivacyService.schedule(
                                this,
                                XFAccountMgr.getInstance().getAccountId()!!,
                                PrivacyService.TYPE_MISIM
                            )
                        }
                    }
                    alertDialog.setNegativeButton(R.string.xf_action_cancel) { _, _ -> finish() }
                    // Because the dialog cannot be cancelled, the user has to pick a button, and
                    // the negative one finishes the activity.
                    alertDialog.setCancelable(false)
                    val dialog = alertDialog.create()
                    dialog.show()
                    // 响应html链接
                    dialog.getMessageView().movementMethod = LinkMovementMethod.getInstance()
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is left to super's handling.
        if (requestCode == REQUST_LOGIN && resultCode == RESULT_CANCELED) {
            finish()
        }

    }
}

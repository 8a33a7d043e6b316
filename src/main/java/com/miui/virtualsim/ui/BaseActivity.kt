/*
 * Base screen for the app: it reads launch parameters from the intent, gates startup on protocol
 * agreement and the account token, keeps tablet content padding in place, and shows upgrade
 * dialogs. The parse helpers look at intent extras first and fall back to the data URI's query
 * string, and channel and recordLaunchChannel build on them. onCreate sends a user who has not
 * agreed to the protocol to WelcomeActivity and finishes this screen. Upgrade callbacks arrive
 * only between onStart and onStop, when the activity is registered with UpgradeController. The
 * progress dialog lives in the companion object, so all instances share it, and each instance
 * checks ownerActivity before touching it.
 */
package com.miui.virtualsim.ui

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ParseException
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.NetworkRequestMgr
import com.miui.virtualsim.utils.UserPreferenceManager
import com.miui.virtualsim.utils.AppConstants
import com.miui.virtualsim.utils.AndroidAppUri
import com.miui.virtualsim.utils.EnableVirtualSimWrap
import com.miui.virtualsim.utils.NetworkUtils2
import com.miui.virtualsim.utils.RegionUtils
import com.miui.mimobile.utils.Logger
import com.miui.common.utils.ToastUtils
import com.miui.common.utils.DeviceUtils
import com.miui.library.base.utils.ReflectUtil

import java.io.File

import miui.os.Build

import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity(), GestureDetector.OnGestureListener, UpgradeController.UpgradeListener {

    @JvmField
    protected var actionBar: ActionBar? = null
    /**
     * An empty array means no custom padding is set; onConfigurationChanged then falls back to the
     * level-based padding.
     */
    var mCustomHorizontalPadding: IntArray = IntArray(0)
    /**
     * Must be set by a subclass before super.onCreate runs, because onCreate reads it to decide
     * whether to skip the protocol and account checks.
     */
    @JvmField
    protected var isGift = false
    @JvmField
    protected var isLaunchByNotification = false
    /**
     * Recomputed on every ACTION_DOWN in dispatchTouchEvent; it is true only while
     * currentSelectedIdx is 0.
     */
    @JvmField
    protected var isEnableReturn = false
    @JvmField
    protected var currentSelectedIdx = 0
    protected var extraTitle: String? = null
    /**
     * Starts true only on tablets; setNeedHorizontalPadding can change it later.
     */
    private var needHorizontalPadding = Build.IS_TABLET
    /**
     * A value of 0 means no level has been chosen, matching EXTRA_HPADDING_INVALID.
     */
    private var extraHorizontalPaddingLevel = 0
    /**
     * This activity is its own listener, and every callback below returns false, so the detector
     * consumes no events.
     */
    var mygesture: GestureDetector = GestureDetector(this)

    /**
     * Resolves the launch source: a non-empty launchfrom value wins; otherwise an http or https
     * referrer yields its host and an android-app referrer yields its package name. With no
     * referrer, or any other scheme, the result is the empty or null launchfrom value.
     */
    val channel: String?
        get() {
            var channel = parseString("launchfrom")
            if (!TextUtils.isEmpty(channel)) {
                return channel
            }
            val uri = referrerCompatible
            if (uri != null) {
                if (uri.scheme == "http" || uri.scheme == "https") {
                    channel = uri.host
                } else if (uri.scheme == "android-app") {
                    channel = AndroidAppUri.newAndroidAppUri(uri).getPackageName()
                }
            }

            return channel
        }

    val back: Boolean
        get() = parseBoolean("back")

    /**
     * If the intent carries own_channel=true, this returns before recording anything. Otherwise,
     * for launchfrom=X, it logs the event (only once the protocol is agreed), saves X as the
     * latest channel, and marks a notification launch when X is not DEFAULT_CHANNEL and back is
     * false.
     */
    protected fun recordLaunchChannel() {
        val from = channel
        if (!TextUtils.isEmpty(from)) {
            if (intent.getBooleanExtra("own_channel", false)) {
                return
            }
            if (NetworkUtils2.isProtocolAgreed()) {
                NetworkUtils2.recordEvent("launchfrom", from, NetworkUtils2.getCommonParams())
            }
            UserPreferenceManager.setLatestChannel(from)
            if (AppConstants.DEFAULT_CHANNEL != from && !back) {
                isLaunchByNotification = true
            }
        }
    }

    /**
     * A non-empty string extra is returned at once. An empty or missing extra falls through to the
     * data URI query parameter, which may itself be null.
     */
    fun parseString(key: String?): String? {
        val intent = intent
        var value: String? = null
        if (intent != null) {
            value = intent.getStringExtra(key)
            if (!TextUtils.isEmpty(value)) {
                return value
            }
            val data = intent.data
            if (data != null) {
                value = data.getQueryParameter(key)
            }
        }
        return value
    }

    /**
     * If the extras contain the key, their value is used even when it is false, and the URI is not
     * consulted. Otherwise getBooleanQueryParameter decides: a present value other than "false" or
     * "0" counts as true. The result is false when there is neither an intent nor data.
     */
    fun parseBoolean(key: String?): Boolean {
        val intent = intent
        if (intent != null) {
            if (intent.extras != null && intent.extras!!.containsKey(key)) {
                return intent.extras!!.getBoolean(key)
            }
            val data = intent.data
            return data?.getBooleanQueryParameter(key, false) ?: false
        }
        return false
    }

    /**
     * Returns -1 when the key is in neither the extras nor a non-empty query parameter. The query
     * value is converted with Integer.valueOf, which throws NumberFormatException on non-numeric
     * text.
     */
    fun parseInt(key: String?): Int {
        var value = -1
        val intent = intent
        if (intent != null) {
            if (intent.extras != null && intent.extras!!.containsKey(key)) {
                return intent.extras!!.getInt(key)
            }
            val data = intent.data
            if (data != null && !TextUtils.isEmpty(data.getQueryParameter(key))) {
                value = Integer.valueOf(data.getQueryParameter(key)!!)
            }
        }
        return value
    }

    /**
     * Same lookup order as parseInt, with -1L meaning absent; java.lang.Long.valueOf throws
     * NumberFormatException on non-numeric query text.
     */
    fun parseLong(key: String?): Long {
        var value = -1L
        val intent = intent
        if (intent != null) {
            if (intent.extras != null && intent.extras!!.containsKey(key)) {
                return intent.extras!!.getLong(key)
            }
            val data = intent.data
            if (data != null && !TextUtils.isEmpty(data.getQueryParameter(key))) {
                value = java.lang.Long.valueOf(data.getQueryParameter(key)!!)
            }
        }
        return value
    }

    /**
     * Reads EXTRA_REFERRER as a Uri first and otherwise parses the EXTRA_REFERRER_NAME string. It
     * returns null when neither is present.
     */
    private val referrerCompatible: Uri?
        get() {
            val intent = intent
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_REFERRER)
            if (uri != null) {
                return uri
            }

            val referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME)
            return if (referrerName != null) {
                try {
                    Uri.parse(referrerName)
                } catch (ignored: ParseException) {
                    null
                }
            } else {
                null
            }
        }

    /**
     * Registering here and removing in onStop means only a started activity receives upgrade and
     * progress callbacks.
     */
    override fun onStart() {
        super.onStart()
        UpgradeController.getInstance().addListener(this)
    }

    override fun onStop() {
        super.onStop()
        UpgradeController.getInstance().removeListener(this)
    }

    override fun onDestroy() {
        // The dialog is shared through the companion object, so it is dismissed only if this
        // instance created it; another activity's dialog stays open.
        if (upgradeProgressDialog?.ownerActivity === this) {
            upgradeProgressDialog!!.dismiss()
            upgradeProgressDialog = null
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later parse* calls and channel read the new launch
        // parameters instead of the first ones.
        setIntent(intent)
        initTitle()
    }

    protected open fun initTitle() {
        if (actionBar == null) {
            return
        }
        if (!TextUtils.isEmpty(extraTitle)) {
            actionBar!!.setTitle(extraTitle)
        } else {
            actionBar!!.setTitle(R.string.app_name)
        }
    }

    /**
     * The non-null assertion throws if no action bar was obtained in onCreate.
     */
    fun setUpTitleBarText(text: String?) {
        actionBar!!.setTitle(text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar = appCompatActionBar
        actionBar?.let {
            it.setExpandState(0)
            it.setResizable(false)
        }
        // The protocol and account checks are skipped entirely for gift screens.
        if (!isGift) {
            if (!NetworkUtils2.isProtocolAgreed()) {
                val intent = intent
                val welcomeIntent = Intent(this@BaseActivity, WelcomeActivity::class.java)
                welcomeIntent.putExtra("intent_origin", intent)
                // jumpActivity finishes this activity, and the return stops setupActionBar and the
                // account check from running on a screen that is closing.
                jumpActivity(welcomeIntent)
                return
            }

            if (RegionUtils.isSupportedRegion() && !NetworkUtils2.isAgreeProtocolUploaded()) {
                NetworkRequestMgr.getInstance().uploadAgreeProtocolFlag()
            }

            val account = VirtualSimAccountManager.getInstance().miroamingAccount
            // An empty service token triggers a refresh request only when a device account exists;
            // the event is recorded alongside that request.
            if (TextUtils.isEmpty(account.getServiceToken())) {
                if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                    VirtualSimAccountManager.getInstance().miroamingAccount.sendMessage(1)
                    NetworkUtils2.recordEvent(
                        AppConstants.EVENT_ACCOUNT_UPDATE,
                        AppConstants.EVENT_ACCOUNT_UPDATE_VALUE,
                        NetworkUtils2.getCommonParams()
                    )
                }
            }
        }
        setupActionBar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.log("VS-Base", "oncinfigurationchange: $needHorizontalPadding")
        // Three cases: nothing configured reapplies the default level 1; a stored level is
        // reapplied as is; stored custom padding is reapplied from its saved values.
        if (needHorizontalPadding) {
            if (mCustomHorizontalPadding.isEmpty() && extraHorizontalPaddingLevel == 0) {
                setDefaultExtraHorizontalPaddingLevel()
            } else if (mCustomHorizontalPadding.isEmpty()) {
                setCustomExtraHorizontalPaddingLevel(extraHorizontalPaddingLevel)
            } else {
                setCustomHorizontalPadding(*mCustomHorizontalPadding.copyOf(mCustomHorizontalPadding.size))
            }
        }
    }

    /**
     * The level is stored first so that onConfigurationChanged can reapply it after rotation or
     * resize.
     */
    fun setCustomExtraHorizontalPaddingLevel(level: Int) {
        extraHorizontalPaddingLevel = level
        setExtraHorizontalPaddingEnable(true)
        setExtraHorizontalPaddingLevel(level)
    }

    private fun setDefaultExtraHorizontalPaddingLevel() {
        setExtraHorizontalPaddingEnable(true)
        setCustomExtraHorizontalPaddingLevel(1)
    }

    /**
     * Turning this off also stops onConfigurationChanged and setContentView from reapplying
     * padding.
     */
    fun setNeedHorizontalPadding(need: Boolean) {
        needHorizontalPadding = need
        setExtraHorizontalPaddingEnable(need)
    }

    /**
     * Has an effect only on tablets. One value pads left and right equally, for example (32) gives
     * setPadding(32, 0, 32, 0). Two values set left and right, and four set left, top, right and
     * bottom. Any other non-empty size is stored but applies no padding, and an empty call falls
     * back to the default level.
     */
    fun setCustomHorizontalPadding(vararg padding: Int) {
        if (Build.IS_TABLET) {
            if (padding.isNotEmpty()) {
                mCustomHorizontalPadding = padding
                if (padding.size == 1) {
                    findViewById<View>(android.R.id.content).setPadding(padding[0], 0, padding[0], 0)
                } else if (padding.size == 2) {
                    findViewById<View>(android.R.id.content).setPadding(padding[0], 0, padding[1], 0)
                } else if (padding.size == 4) {
                    findViewById<View>(android.R.id.content).setPadding(padding[0], padding[1], padding[2], padding[3])
                }
            } else {
                setDefaultExtraHorizontalPaddingLevel()
            }
        }
    }

    /**
     * Repeats the onCreate action bar setup, but only on tablets.
     */
    private fun setupActionBar() {
        val actionBar = appCompatActionBar
        if (actionBar != null && Build.IS_TABLET) {
            actionBar.setExpandState(0)
            actionBar.setResizable(false)
        }
    }

    protected val isSupportedDevice: Boolean
        get() = DeviceUtils.isSupportedDevice(this)

    open fun needShowBack(): Boolean {
        // MIUI intent flag 0x4 asks for a back button on tablets
        return !(!Build.IS_TABLET || intent == null) && getMiuiFlags(intent) and 4 != 0
    }

    /**
     * Reads the flags by reflection. Any exception yields 0, which makes needShowBack return
     * false.
     */
    open fun getMiuiFlags(intent: Intent): Int {
        return try {
            (ReflectUtil.callObjectMethod(intent, Int::class.java, "getMiuiFlags", null) as Number).toInt()
        } catch (e: Exception) {
            0
        }
    }

    protected open fun activityFinish() {
        finishSelf()
    }

    fun finishSelf() {
        this.finish()
    }

    protected fun newTabActionBar(): Boolean {
        return false
    }

    /**
     * commitAllowingStateLoss lets the replacement run even after state has been saved, at the
     * cost of the change possibly being lost on restore. A null fragment throws at the non-null
     * assertion.
     */
    protected fun replaceFragment(layoutid: Int, f: Fragment?) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(layoutid, f!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Forwards a non-empty launchfrom extra to the target, turns off the transition animation, and
     * finishes this activity, so the target replaces it in the back stack.
     */
    protected fun jumpActivity(targetActivityIntent: Intent?) {
        if (targetActivityIntent == null) {
            return
        }

        val from = intent.getStringExtra("launchfrom")
        if (!TextUtils.isEmpty(from)) {
            targetActivityIntent.putExtra("launchfrom", from)
        }
        startActivity(targetActivityIntent)
        overridePendingTransition(0, 0)
        this.finish()
    }

    override fun onServerUpgrade() {
        showMIUIUpdateDialog(this)
    }

    /**
     * The dialog is shown on every call, but the shared isUpgrading flag lets only the first
     * caller across all activities start the fetch.
     */
    override fun onClientUpgrade() {
        showSkbDownLoadingDialog()
        if (!UpgradeController.getInstance().isUpgrading) {
            startSkbUpgrade()
            UpgradeController.getInstance().isUpgrading = true
        }
    }

    protected fun showSkbDownLoadingDialog() {
        // If this activity already owns a visible dialog, the call does nothing. A visible dialog
        // owned by another activity is dismissed and replaced by one owned here.
        if (upgradeProgressDialog != null && upgradeProgressDialog!!.isShowing) {
            if (upgradeProgressDialog!!.ownerActivity === this) {
                return
            }
            upgradeProgressDialog!!.dismiss()
        }
        upgradeProgressDialog = createProgressStyleDialog(this, "", resources.getString(R.string.upgrade_skb_ing), false, true)
        upgradeProgressDialog!!.setOwnerActivity(this)
        upgradeProgressDialog!!.max = 100
        upgradeProgressDialog!!.setCanceledOnTouchOutside(false)
        // A null format hides the numeric count, leaving only the percentage.
        upgradeProgressDialog!!.setProgressNumberFormat(null)
        // Starts from the controller's current progress, so a dialog opened mid-download does not
        // reset to zero.
        upgradeProgressDialog!!.progress = UpgradeController.getInstance().upgradeProgress
        upgradeProgressDialog!!.show()
    }

    protected fun showMIUIUpdateDialog(activity: AppCompatActivity?) {
        val tipBuilder = AlertDialog.Builder(activity!!)
        tipBuilder.setTitle(R.string.upgrade_tip)
        tipBuilder.setMessage(R.string.upgrae_miui_tip)
        // The positive button opens the updater activity named by the component and also starts
        // the fetch. Cancel only closes the dialog.
        tipBuilder.setPositiveButton(R.string.upgrade_miui) { _, _ ->
            val intent = Intent()
            intent.component = ComponentName("com.android.updater", "com.android.updater.MainActivity")
            startActivity(intent)
            startSkbUpgrade()
        }
        tipBuilder.setNegativeButton(R.string.not_upgrade_miui) { dialog, _ -> dialog.cancel() }
        tipBuilder.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> dialog.dismiss() })
        tipBuilder.show()
    }

    private fun createProgressStyleDialog(
        context: Context,
        title: CharSequence,
        message: CharSequence,
        indeterminate: Boolean,
        cancelable: Boolean
    ): ProgressDialog {
        val pDialog = ProgressDialog(context)
        pDialog.setTitle(title)
        pDialog.setMessage(message)
        pDialog.isIndeterminate = indeterminate
        pDialog.setCancelable(cancelable)
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        return pDialog
    }

    private fun startSkbUpgrade() {
        fetchSkbInfo()
    }

    private fun fetchSkbInfo() {
        NetworkRequestMgr.getInstance().fetchSkbInfo()
    }

    /**
     * The field is cleared only when the dialog was showing and cancel succeeded. On an exception
     * the trace is printed and the reference is kept.
     */
    fun cancelUpgradeProgressDialog() {
        if (upgradeProgressDialog != null && upgradeProgressDialog!!.isShowing) {
            try {
                upgradeProgressDialog!!.cancel()
                upgradeProgressDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onProgressChanged(progress: Int) {
        // A progress of 0 is ignored, so the bar never moves back to empty once it has advanced.
        if (upgradeProgressDialog != null && upgradeProgressDialog!!.isShowing && progress != 0) {
            upgradeProgressDialog!!.progress = progress
        }
    }

    /**
     * On failure the toast tells a missing network apart from any other failure by checking
     * connectivity through the application context.
     */
    override fun onSkbDownloadDone(success: Boolean) {
        cancelUpgradeProgressDialog()
        if (success) {
            ToastUtils.show(R.string.upgrade_skb_success, Toast.LENGTH_LONG)
        } else {
            if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance() as Context)) {
                ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG)
            } else {
                ToastUtils.show(R.string.upgrade_skb_fail, Toast.LENGTH_LONG)
            }

        }
    }

    override fun onDown(arg0: MotionEvent): Boolean {
        return false
    }

    override fun onFling(arg0: MotionEvent, arg1: MotionEvent, arg2: Float, arg3: Float): Boolean {
        return false
    }

    override fun onLongPress(arg0: MotionEvent) {
    }

    override fun onScroll(arg0: MotionEvent, arg1: MotionEvent, arg2: Float, arg3: Float): Boolean {
        return false
    }

    override fun onShowPress(arg0: MotionEvent) {
    }

    override fun onSingleTapUp(arg0: MotionEvent): Boolean {
        return false
    }

    // runs r once, the next time this thread's message queue goes idle
    protected fun postIdle(r: Runnable) {
        val queue = Looper.myQueue()
        queue.addIdleHandler(
            MessageQueue.IdleHandler {
                r.run()
                // Returning false unregisters the handler after this call, which is what limits it
                // to a single run.
                false
            }
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Evaluated only on ACTION_DOWN, so the value stays fixed for the rest of that
            // gesture.
            isEnableReturn = currentSelectedIdx == 0
        }
        // The detector sees every event, but its result is ignored and normal dispatch always
        // continues.
        mygesture.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun showLocationPermissionDialog() {
        val dialog = AlertDialog.Builder(this@BaseActivity)
                .setTitle(resources.getString(R.string.request_location_permission_dialog_title))
                .setMessage(resources.getString(R.string.request_location_permission_dialog_desc))
                .setPositiveButton(resources.getString(R.string.permission_dailog_positive_button)) { _, _ ->
                    val permIntent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
                    // The editor action receives this app's package name so that it opens this
                    // app's permissions.
                    permIntent.putExtra("extra_pkgname", packageName)
                    startActivity(permIntent)
                }
                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .setOnDismissListener(DialogInterface.OnDismissListener { })
                .create()
        // On tablets the decor view gets a custom background; the window exists here because the
        // dialog was already created.
        if (Build.IS_TABLET) {
            dialog.window!!.decorView.setBackgroundResource(R.drawable.shape_dialog_bg)
        }
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the enable and start-up request codes are handled; any other code is ignored.
            EnableVirtualSimWrap.REQUEST_CODE_ENABLE, EnableVirtualSimWrap.REQUEST_CODE_START_UP -> {
                for (i in permissions.indices) {
                    if (permissions[i] == "android.permission.ACCESS_FINE_LOCATION") {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // When no rationale should be shown, for example after the user chose
                            // not to be asked again, the system dialog will not appear, so this
                            // dialog points the user to the permission editor instead.
                            if (!shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                                showLocationPermissionDialog()
                            }
                            // Stops at the first denied location permission, so the dialog appears
                            // at most once per result.
                            return
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The default level is applied only when neither custom padding nor a level has been set,
        // so values a subclass sets before setContentView are kept.
        if (needHorizontalPadding && mCustomHorizontalPadding.isEmpty() && extraHorizontalPaddingLevel == 0) {
            setDefaultExtraHorizontalPaddingLevel()
        }
    }

    companion object {
        const val EXTRA_HPADDING_INVALID = 0
        /**
         * Held in the companion object so that the download dialog follows the upgrade across
         * activities; ownerActivity records which instance created it.
         */
        private var upgradeProgressDialog: ProgressDialog? = null

        /**
         * True only when the client library file exists in the app's files directory and all three
         * stored keys are non-null. The non-null assertion throws if the application instance is
         * null.
         */
        protected val isSkbInfoAvailable: Boolean
            get() {
                val context = VirtualSimApp.getInstance() as Context?
                val skbPath = context!!.filesDir.absolutePath + File.separator + "libskbcli.so"
                val skbCli = File(skbPath)
                val skbPrivKeyExists = UserPreferenceManager.getSkbPrivateKey(context) != null
                val skbPublicKeyExists = UserPreferenceManager.getSkbPublicKey(context) != null
                val skbIdentityKeyExists = UserPreferenceManager.getCliperSkbIdentityKey(context) != null
                return skbCli.exists() && skbPrivKeyExists && skbPublicKeyExists && skbIdentityKeyExists
            }
    }
}

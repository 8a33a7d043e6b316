/*
 * Routes incoming business-hall intents to a target screen, carrying over their extras and data,
 * and holds the launch until privacy consent is given. processIntent picks the target class from
 * the action, may turn the outgoing intent into an implicit one that another app handles, and then
 * either launches at once or asks for consent. Consent comes back through onPrivacy or
 * onActivityResult. Accepting stores the flag, posts the agreement to the server and launches. The
 * activity finishes once it launches, when consent is refused, and at once when it has no intent.
 */
package com.miui.businesshall

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.common.interfaces.IPrivacyAction
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity
import com.mobile.businesshall.ui.more.charge4Phone.Charge4MoreActivity
import com.mobile.businesshall.ui.more.traffic4More.view.Traffic4MoreActivity
import com.mobile.businesshall.ui.privacy.PrivacyHelper
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity
import com.mobile.businesshall.utils.NetworkConfig
import miuix.appcompat.app.AppCompatActivity

class BusinessRouterActivity : AppCompatActivity(), IPrivacyAction {
    var comeIntent: Intent? = null

    var gotoIntent: Intent? = null
    lateinit var privacyHelpler: PrivacyHelper
    /**
     * An action mapped to false here skips the privacy check. Any unlisted or null action defaults
     * to true, so the web, traffic and charge actions must all pass judgePrivacy first.
     */
    var shouldPrivacyMap: Map<String, Boolean> = mapOf(
        "com.miui.businesshall.ACTION_ROUTER" to false
    )
    var acionClassMap: Map<String, Class<*>> = mapOf(
            "com.miui.businesshall.ACTION_ROUTER" to BusinessHomeActivity::class.java,
            "com.miui.businesshall.web.ACTION_ROUTER" to BusinessWebViewActivity::class.java,
            "com.miui.businesshall.traffic.ACTION_ROUTER" to Traffic4MoreActivity::class.java,
            "com.miui.businesshall.charge.ACTION_ROUTER" to Charge4MoreActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(this))
        comeIntent = intent

        // This must be set before processIntent, because processIntent can reach judgePrivacy,
        // which uses it.
        privacyHelpler = PrivacyHelper(this)
        processIntent()
    }

    private fun processIntent() {
        comeIntent?.also {
            val privacyFlag = shouldPrivacyMap.get(it.getAction()) ?: true

            gotoIntent = Intent (this,
                    acionClassMap.get(it.getAction())
                    ?: if (isWebIntent(comeIntent)) {
                        BusinessWebViewActivity::class.java
                    } else {
                        BusinessHomeActivity::class.java
                    })

            // Extras are copied before the later steps, so the redirectChannel and launchfrom
            // extras added afterwards override any incoming extras with the same name.
            it.getExtras()?.also { extras ->
                gotoIntent?.putExtras(extras)
            }
            it.getData()?.also { data ->
                gotoIntent?.setData(data)
            }
            gotoContactHallInterception(comeIntent, gotoIntent)
            appendLaunchFromParameterForControlCenter()
            if (privacyFlag) {
                judgePrivacy()
            } else {
                gotoIntent()
            }
        } ?:finish()
    }

    private fun gotoContactHallInterception(comeIntent: Intent?, gotoIntent: Intent?) {
        // This only runs for the router action or a MAIN launch. A clone made implicit, with its
        // action changed and its component cleared, checks whether any activity answers. The real
        // intent is rewritten only if one does and the contacts app's metadata flag is true.
        if (arrayOf("com.miui.businesshall.ACTION_ROUTER", Intent.ACTION_MAIN).contains(comeIntent?.action)) {
            var newIntent = gotoIntent?.clone() as? Intent
            newIntent?.action = "com.mobile.businesshall.ACTION_ROUTER"
            newIntent?.component = null
            // Any failure here, such as the contacts package being absent or having no metadata,
            // gives false.
            val isVirtualSim = runCatching {
                this.packageManager
                    .getApplicationInfo("com.android.contacts", PackageManager.GET_META_DATA)
                    .metaData
                    .getBoolean(BusinessConstant.ExtraKey.getVirtualSimKey())
            }.getOrNull() ?: false
            if (null != newIntent && packageManager.resolveActivity(newIntent, PackageManager.MATCH_DEFAULT_ONLY) != null && isVirtualSim) {
                gotoIntent?.action = "com.mobile.businesshall.ACTION_ROUTER"
                gotoIntent?.component = null
                gotoIntent?.putExtra("redirectChannel","miui_mihall")
            }
        }
    }

    private fun appendLaunchFromParameterForControlCenter() {
        // Launches from the control-center page are tagged unless the caller already passed a
        // non-empty launchfrom, which the copied extras keep.
        comeIntent?.takeIf { it.getStringExtra("misettings_from_page") == "controller_center" }?.run {
            if (getStringExtra("launchfrom").isNullOrEmpty()) {
                gotoIntent?.putExtra("launchfrom", "controlcenter")
            }
        }
    }

    private fun isWebIntent(comeIntent: Intent?): Boolean {
        return comeIntent?.data?.scheme == "businesshall" && comeIntent?.data?.host == "webview"
    }

    fun judgePrivacy() {
        // 用户同意过隐私协议，则直接跳转
        if (NetworkConfig.isPrivacyAccepted) {
            gotoIntent()
        } else {
            // When requestSystemPermission returns false, the helper shows its alert dialog
            // instead.
            if (!privacyHelpler.requestSystemPermission(null, this)) {
                privacyHelpler.showAlertDialog(this)
            }
        }
    }

    fun gotoIntent() {
        // A failed start, for example when no activity matches, is swallowed, and the router
        // finishes either way.
        runCatching { startActivity(gotoIntent) }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode 20 with resultCode 1 counts as consent. Any other result closes the
        // router without launching.
        if(requestCode == 20 && resultCode == 1){
            onPrivacy(true)
        } else {
            finish()
        }
    }

    override fun onPrivacy(flag: Boolean) {
        if (flag) {
            // The flag is stored before gotoIntent, because gotoIntent finishes the activity.
            NetworkConfig.isPrivacyAccepted = true
            agreePrivacy()
            gotoIntent()
        } else {
            finish()
        }
    }

    /**
     * The outcome of this request is only logged, and the launch does not wait for it.
     */
    fun agreePrivacy() {
        val param = HashMap<String, String>()
        param["channelType"] = "miui_mihall"
        param["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        BaseNetRequest.post("/privacy/agree", param, "BusinessRouter", SimpleBean::class.java, object : BaseNetRequest.Callback<SimpleBean> {
            override fun onResponse(t: SimpleBean?) {
                if (t?.errCode == 0) {
                    Log.i("BH-HomePresenter", "隐私同意成功")
                } else {
                    Log.i("BH-HomePresenter", "隐私同意失败: ${t?.errMsg}")
                }
            }

            override fun onFailure() {
            }

            override fun onResponse(body: String?) {
            }
        })
    }
}

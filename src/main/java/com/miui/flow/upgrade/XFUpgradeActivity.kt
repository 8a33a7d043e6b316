/*
 * Shows an upgrade offer for one account sub-entry, loads its content from the server and lets the
 * user confirm the upgrade. onCreate finds the sub-entry named by the intent extra, sets up the
 * loading helper and button, then calls refreshData. refreshData posts to the upgrade-product URL
 * and passes the response's "result" object to showData. showData fills the optional sections,
 * sets the button state and stores the hint, success and fail JSON that the dialogs read later.
 * Confirming the hint dialog runs actionUpgrade, which orders the returned product and shows a
 * result dialog.
 */
package com.miui.flow.upgrade

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat

import com.android.volley.Request.Method
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.app.XFActivity
import com.miui.flow.product.XFProductInfo
import com.miui.flow.util.XFLoadingHelper
import com.miui.flow.verify.XFVerifyHelper
import com.miui.mimobile.control.CustomRequestMgr
import com.miui.mimobile.control.MmSimManager
import com.miui.mimobile.utils.MmReqUrls
import com.miui.virtualsim.R

import org.json.JSONObject

class XFUpgradeActivity : XFActivity() {
    private lateinit var loadingHelper: XFLoadingHelper
    private lateinit var btnUpgrade: Button
    /**
     * Button labels taken from "buttonInfo" in showData; both stay null when that object is
     * absent.
     */
    private var enableInfo: String? = null
    private var disableInfo: String? = null
    /**
     * Set in onCreate; its subMmId is sent as the "mmId" parameter of the upgrade request.
     */
    lateinit var subInfo: XFAccountSubInfo

    /**
     * These three are filled by showData. The hint JSON feeds the dialog opened by the button, and
     * the success and fail JSON feed the result dialogs in actionUpgrade.
     */
    private lateinit var upgradeHintInfo: JSONObject
    private lateinit var upgradeSuccessInfo: JSONObject
    private lateinit var upgradeFailInfo: JSONObject

    /**
     * Written only when the ordered product's sub-entry is found after an upgrade.
     */
    private var upgradeProductInfo:XFProductInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        // With no matching sub-entry the activity finishes and returns before setContentView, so
        // none of the view fields are set.
        this.subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId) ?: run {
            finish();
            return
        }
        setContentView(R.layout.xf_activity_upgrade)
        // The helper's callback calls refreshData again, so the same request is repeated on retry.
        loadingHelper = XFLoadingHelper(findViewById(R.id.container)) { refreshData() }
        btnUpgrade = findViewById(R.id.btnUpgrade)
        btnUpgrade.setOnClickListener {
            val upgradeDialog = XFUpgradeDialog()
            // The confirm callback gets the same dialog instance, so actionUpgrade can show its
            // loading state and dismiss it.
            upgradeDialog.showDialog(this.upgradeHintInfo, this) {
                actionUpgrade(upgradeDialog)
            }
        }
        refreshData()
    }

    fun refreshData() {
        // Content stays hidden until showData makes it visible again.
        findViewById<LinearLayout>(R.id.llContainer).visibility = View.GONE
        loadingHelper.setLoading(true)
        CustomRequestMgr.sendRequest(
            Method.POST,
            MmReqUrls.UPGRADE_PRODUCT_URL,
            true,
            { res ->
                val result = res.optJSONObject("result")
                // Loading is cleared only on success; the error path shows the message through the
                // helper instead.
                loadingHelper.setLoading(false)
                showData(result)
            },
            { errorCode, errorMsg ->
                loadingHelper.showError(errorMsg)
            }, null
        )
    }

    fun showData(json: JSONObject) {
        findViewById<LinearLayout>(R.id.llContainer).visibility = View.VISIBLE
        val mainTitleInfo = json.optJSONObject("mainTitleInfo")
        if (mainTitleInfo != null) {
            findViewById<RelativeLayout>(R.id.rlMainTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTip).text = mainTitleInfo.optString("tip")
            // Auto-sizes the tip from 1 px up to its current text size in 1 px steps, so a long
            // tip shrinks instead of overflowing.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.tvTip), 1, findViewById<TextView>(R.id.tvTip).textSize.toInt(), 1,TypedValue.COMPLEX_UNIT_PX)
            findViewById<TextView>(R.id.tvTitle).text = mainTitleInfo.optString("title")
            findViewById<TextView>(R.id.tvMessage).text = mainTitleInfo.optString("message")
            findViewById<TextView>(R.id.tvMsgOne).text = mainTitleInfo.optString("msgOne")
            findViewById<TextView>(R.id.tvMsgTwo).text = mainTitleInfo.optString("msgTwo")
        } else {
            findViewById<RelativeLayout>(R.id.rlMainTitle).visibility = View.GONE
        }
        // Each optional section is shown only when its JSON object is present and is hidden
        // otherwise.
        val aSurpriseInfo = json.optJSONObject("aSurpriseInfo")
        if (aSurpriseInfo != null) {
            findViewById<CardView>(R.id.cvGift1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGift1Title).text = aSurpriseInfo.optString("title")
            findViewById<TextView>(R.id.tvGift1Desc).text = aSurpriseInfo.optString("message")
            findViewById<TextView>(R.id.tvGift1Hint).text = aSurpriseInfo.optString("note")
        } else {
            findViewById<CardView>(R.id.cvGift1).visibility = View.GONE
        }
        val doubleUpgradeInfo = json.optJSONObject("doubleUpgradeInfo")
        if (doubleUpgradeInfo != null) {
            findViewById<CardView>(R.id.cvGift2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGift2Title).text = doubleUpgradeInfo.optString("title")
            val message = doubleUpgradeInfo.optJSONArray("message")
            // Index 0 becomes the description and index 1 the hint; an array with fewer than two
            // entries leaves both texts unchanged.
            if (message != null && message.length() >= 2) {
                findViewById<TextView>(R.id.tvGift2Desc).text = message.get(0).toString()
                findViewById<TextView>(R.id.tvGift2Hint).text = message.get(1).toString()
            }
        } else {
            findViewById<CardView>(R.id.cvGift2).visibility = View.GONE
        }

        val buttonInfo = json.optJSONObject("buttonInfo")
        disableInfo = buttonInfo?.optString("beforeButtonMsg")
        enableInfo = buttonInfo?.optString("buttonMsg")
        // While MmSimManager reports isMiSimActive, the button is disabled and shows
        // beforeButtonMsg; otherwise it is enabled and shows buttonMsg.
        if (MmSimManager.getInstance().isMiSimActive) {
            btnUpgrade.isEnabled = false
            btnUpgrade.text = disableInfo
        } else {
            btnUpgrade.isEnabled = true
            btnUpgrade.text = enableInfo
        }

        this.upgradeHintInfo = json.optJSONObject("precautionsInfo")
        this.upgradeSuccessInfo = json.optJSONObject("successInfo")
        this.upgradeFailInfo = json.optJSONObject("failInfo")
    }

    fun actionUpgrade(upgradeDialog:XFUpgradeDialog){
        upgradeDialog.showLoading(true)
        CustomRequestMgr.sendRequest(
            Method.POST,
            MmReqUrls.UPGRADE_URL,
            true,
            { jsonObject ->
                val orderId = jsonObject.optJSONObject("result").optString("productId")
                // Called before productId is checked, so it runs even when the response has no
                // product.
                XFAccountMgr.getInstance().onAccountRemove()
                // A non-empty productId starts the refresh-then-order chain; an empty one only
                // closes the dialog.
                if (orderId.isNullOrEmpty().not()) {
                    //order product and show success dialog
                    XFAccountMgr.getInstance().refreshAccountInfo({
                        // The order is placed inside the refresh callback, so it starts only after
                        // refreshAccountInfo reports back.
                        XFAccountMgr.getInstance().orderProduct(orderId, {
                            upgradeDialog.showLoading(false)
                            upgradeDialog.dismiss()
                            // The new sub-entry is looked up as a product by the returned id. If
                            // it is not found, the dialog is still dismissed, but no result dialog
                            // appears and the activity stays open.
                            val accountSubInfo =
                                XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, orderId)
                            if (accountSubInfo != null) {
                                upgradeProductInfo = accountSubInfo.productInfo
                                val resultDialog = XFUpgradeResultDialog(accountSubInfo.productInfo)
                                // The first callback opens the verification screen for the new
                                // sub-entry and finishes; the second callback only finishes.
                                resultDialog.showDialog(this.upgradeSuccessInfo, this,true,{
                                    val verifyHelper = XFVerifyHelper(accountSubInfo.subMmId)
                                    val targetIntent = verifyHelper.getTargetIntent(accountSubInfo, true)
                                    startActivity(targetIntent)
                                    finish()
                                },{
                                    finish()
                                })
                            }
                        })
                    })

                } else {
                    upgradeDialog.showLoading(false)
                    upgradeDialog.dismiss()
                }
            },
            { errorCode, errorMsg ->
                upgradeDialog.showLoading(false)
                // On failure the confirm dialog closes and a result dialog with no product shows
                // the fail JSON.
                upgradeDialog.dismiss()
                val resultDialog = XFUpgradeResultDialog(null)
                resultDialog.showDialog(this.upgradeFailInfo, this,false)
            }, {
                // Request parameters for the upgrade call; refreshData passes null here instead.
                mapOf(
                    "mmId" to subInfo.subMmId
                )
            }
        )
    }
}

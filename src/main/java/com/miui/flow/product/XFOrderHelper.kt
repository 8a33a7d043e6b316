/*
 * Starts ordering a flow product, then sends the user home or to verification based on the
 * subscription XFAccountMgr holds for the product id. Both entry points look up that subscription
 * first. When it is missing they call actionOrder, whose success callback looks it up again,
 * because the order result is read from XFAccountMgr rather than from the callback. onOrderClick
 * adds a login check and a confirming XFProductDialog; actionOrderClick reports progress through a
 * Boolean callback.
 */
package com.miui.flow.product

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.miui.common.request.Request
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.account.XFLoginHelper
import com.miui.flow.main.XFMainActivityNew
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.verify.XFVerifyHelper

class XFOrderHelper {

    /**
     * Records a count event tagged with the product id before sending the order request, so the
     * event is logged whether or not the order later succeeds.
     */
    private fun actionOrder(info: XFProductInfo, successListener: Request.SuccessListener, errorListener: Request.ErrorListener) {
        XFMiStatHelper.recordCountEvent("xf_subinfo_operator", "xf_order", XFMiStatHelper.getParams("product_id", info.productId))
        XFAccountMgr.getInstance().orderProduct(info.productId, successListener, errorListener)
    }

    private fun actionBackHome(activity: Activity) {
        val intent = Intent(activity, XFMainActivityNew::class.java)
        // With CLEAR_TOP, a main activity already in the task is brought forward and the
        // activities above it are finished, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }

    private fun actionVerify(activity: Activity, info: XFAccountSubInfo) {
        val verifyHelper = XFVerifyHelper(info.subMmId)
        val intent = verifyHelper.getTargetIntent(info, true)
        activity.startActivity(intent)
    }

    /**
     * 点击订购流量商品
     *  1. 已订购且无需验证，则直接跳回首页；已订购且已验证，则拉起验证页
     *  2. 未订购或未验证时，如果未登录，则拉起登录
     *  3. 否则弹出商品框：已有订购信息则拉起验证，没有则先订购
     */
    fun onOrderClick(activity: Activity, productInfo: XFProductInfo) {
        val info = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, productInfo.productId)
        // A subscription counts as settled only when it exists and is not still waiting on OCR;
        // for example, verifySwitch true with OCR unchecked takes this branch just like a missing
        // subscription.
        if (info == null || (info.isVerifySwitch && !info.isOCRCheked)) {
            if (!XFAccountMgr.getInstance().isLogin()) {
                val loginHelper = XFLoginHelper()
                loginHelper.actionLogin(activity)
            } else {
                val dialog = XFProductDialog(activity)
                dialog.showProductInfo(activity, productInfo, View.OnClickListener {
                    if (info != null) {
                        actionVerify(activity, info)
                        dialog.dismiss()
                    } else {
                        // With no subscription yet, the dialog shows loading and stays open until
                        // the order answers; on failure it stays open with loading turned off and
                        // a long toast shows the error message.
                        dialog.showLoading(true, productInfo)
                        val orderHelper = XFOrderHelper()
                        orderHelper.actionOrder(productInfo, {
                            // Read again after ordering; if it is still null, the dialog is only
                            // dismissed and no page is opened.
                            val orderedInfo = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, productInfo.productId)
                            if (orderedInfo != null) {
                                if (!orderedInfo.isVerifySwitch) {
                                    actionBackHome(activity)
                                } else {
                                    actionVerify(activity, orderedInfo)
                                }
                            }
                            dialog.dismiss()
                        }, { errorCode, errorMessage ->
                            dialog.showLoading(false, productInfo)
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                        })
                    }
                })
            }
        } else if (!info.isVerifySwitch) {
            actionBackHome(activity)
        } else {
            actionVerify(activity, info)
        }
    }

    fun actionOrderClick(activity: Activity, productInfo: XFProductInfo,  onLoadingListener: (Boolean) -> Unit) {
        val info = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, productInfo.productId)
        // Loading is raised first and lowered on every path: at once for an existing subscription,
        // or inside either order callback.
        onLoadingListener(true)
        if (info != null) {
            onLoadingListener(false)
            // Unlike onOrderClick, this branch tests hasVerified() rather than isOCRCheked.
            if (!info.isVerifySwitch || info.hasVerified()) {
                actionBackHome(activity)
            } else {
                actionVerify(activity, info)
            }
        } else {
            val params = XFMiStatHelper.getParams("productType", productInfo.showProductType.toString())
            XFMiStatHelper.recordCountEvent("xf_product_operator", "xf_product_order_${productInfo.productId}", params)
            actionOrder(productInfo, {
                val orderedInfo = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, productInfo.productId)
                onLoadingListener(false)
                if (orderedInfo != null) {
                    if (!orderedInfo.isVerifySwitch) {
                        actionBackHome(activity)
                    } else {
                        actionVerify(activity, orderedInfo)
                    }
                }
            }, { errorCode, errorMessage ->
                onLoadingListener(false)
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
            })
        }
    }
}

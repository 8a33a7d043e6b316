/*
 * Connects the main flow screen's presenter to its views: the presenter decides what to show and
 * calls back the show*, update* and toast methods, which swap or update fragments and drive a
 * loading overlay. onCreate must run first, because it sets up the presenter and loading helper
 * that every other method uses. Lookups check the fragment in the fragmentResId slot, while most
 * replacements target R.id.container, so the update* methods only act when that slot holds an
 * XFMainFragmentNew.
 */
package com.miui.flow.main

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.miui.common.utils.ToastUtils
import com.miui.flow.account.XFAccountInfo
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.product.XFProductFragmentB
import com.miui.flow.product.XFProductFragmentC
import com.miui.flow.product.XFProductFragmentDNew
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductListFragment
import com.miui.flow.product.XFProductMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFLoadingHelper
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.library.base.component.BaseActivity
import com.miui.mimobile.utils.MmPreferenceUtil
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp

import miuix.appcompat.app.AlertDialog

class XFMainViewManager(val activity: XFMainActivityNew, @IdRes val loadingResId: Int, @IdRes val fragmentResId: Int) : IRefreshListener {
    /**
     * Created in onCreate; any call that reaches it before onCreate throws because the property is
     * uninitialized.
     */
    private lateinit var presenter: XFMainPresenterNew
    /**
     * Wraps the loadingResId view group; its retry action starts a new presenter refresh.
     */
    private lateinit var loadingHepler: XFLoadingHelper

    /**
     * Called through IRefreshListener, so a refresh started elsewhere follows the same presenter
     * path as the first load and the retry button.
     */
    override fun onRefresh() {
        presenter.actionRefresh()
    }

    @MainThread
    fun onCreate() {
        presenter = XFMainPresenterNew(this)
        val loadingView = activity.findViewById<View>(loadingResId) as ViewGroup
        loadingHepler = XFLoadingHelper(loadingView) { presenter.actionRefresh() }
        // The presenter is set up before the first refresh, so it is ready when results come back
        // into this manager.
        presenter.onCreate()
        // A fragment already in the slot, such as one the fragment manager restored after
        // recreation, suppresses the automatic first refresh.
        if (activity.supportFragmentManager.findFragmentById(fragmentResId) == null) {
            presenter.actionRefresh()
        }
    }

    @MainThread
    fun showLoading(show: Boolean) {
        loadingHepler.setLoading(show)
        if (show) {
            // Showing the overlay hides the action bar; nothing here shows it again when loading
            // ends.
            activity.actionBar?.hide()
        }
    }

    @MainThread
    fun showError(errMsg: String?) {
        // While the overlay is up the error replaces it in place; once content is visible the
        // error only appears as a toast.
        if (loadingHepler.isLoading()) {
            loadingHepler.showError(errMsg)
        } else {
            toast(errMsg)
        }
    }

    @MainThread
    fun toast(str: String?, duration: Int = Toast.LENGTH_LONG) {
        ToastUtils.show(str, duration)
    }

    @MainThread
    fun toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_LONG) {
        ToastUtils.show(resId, duration)
    }

    @MainThread
    fun showDataRoam() {
        val content = activity.getString(R.string.xf_roam_title)
        activity.replaceFragment(fragmentResId, XFNoServiceFragment.newInstance(content, null, XFNoServiceFragment.TYPE_ROAM))
    }

    @MainThread
    fun showDataEmpty(title: String?, phoneNo: String?) {
        activity.replaceFragment(R.id.container, XFNoServiceFragment.newInstance(title, phoneNo, XFNoServiceFragment.TYPE_NORMAL))
    }

    @MainThread
    fun showDataProductList(accountInfo: XFAccountInfo, productInfoList: List<XFProductInfo>) {
        // Screens are chosen in a fixed order: the H5 guide when it is enabled and has a non-empty
        // URL, then the native guide, then the product's own display type.
        val pService = Pair(XFProductMgr.getInstance().isShowH5Guide(), XFProductMgr.getInstance().showStyleUrl)
        val isService = pService.first
        val url = pService.second
        if (isService && !url.isNullOrEmpty()) {
            // The overlay is left on and the helper goes to the web fragment instead of being
            // hidden here.
            showLoading(true)
            activity.replaceFragment(R.id.container, XFProductFragmentDNew.newInstance(url, loadingHepler))
            return
        }

        if (XFProductMgr.getInstance().isShowNativeGuide()) {
            var fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
            // An existing main fragment is reused rather than replaced; no subscription list is
            // passed on this path.
            if (fragment == null || fragment !is XFMainFragmentNew) {
                fragment = XFMainFragmentNew()
                activity.replaceFragment(R.id.container, fragment)
            }
            fragment.updateData(presenter, accountInfo, emptyList(), productInfoList)
            return
        }

        // Only the first product with a nonzero type counts; for types [0, 2, 1] the second
        // product is picked and shown with XFProductFragmentC.
        val product = productInfoList.firstOrNull { it.showProductType != 0 }
        // With every type 0 (or an empty list) the full list is shown, and one show event with
        // productType "0" is recorded per product.
        if (product == null) {
            for (productInfo in productInfoList) {
                val params = XFMiStatHelper.getParams("productType", "0")
                XFMiStatHelper.recordCountEvent("xf_product_operator", "xf_product_show_" + productInfo.productId, params)
            }
            activity.replaceFragment(R.id.container, XFProductListFragment.newInstance(productInfoList, true))
            return
        }
        if (product.showProductType == 2) {
            val params = XFMiStatHelper.getParams("productType", "2")
            XFMiStatHelper.recordCountEvent("xf_product_operator", "xf_product_show_${product.productId}", params)
            activity.replaceFragment(R.id.container, XFProductFragmentC.newInstance(product))
        } else if (product.showProductType == 1) {
            val params = XFMiStatHelper.getParams("productType", "1")
            XFMiStatHelper.recordCountEvent("xf_product_operator", "xf_product_show_" + product.productId, params)
            activity.replaceFragment(R.id.container, XFProductFragmentB.newInstance(product))
        }
    }

    @MainThread
    fun showDataSubInfoList(accountInfo: XFAccountInfo, subInfoList: List<XFAccountSubInfo>, productInfoList: List<XFProductInfo>) {
        // Reuses the main fragment if it already fills the slot, otherwise installs a new one
        // before passing the data.
        var fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (fragment == null || fragment !is XFMainFragmentNew) {
            fragment = XFMainFragmentNew()
            activity.replaceFragment(R.id.container, fragment)
        }
        fragment.updateData(presenter, accountInfo, subInfoList, productInfoList)
    }

    @MainThread
    fun showAdData(adDataList: List<Any>, data: ADData?) {
        // Deferred to an idle pass: the lambda returns false once the main fragment has taken the
        // ad data and true while that fragment is missing, leaving the result to postIdle.
        activity.postIdle {
            val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
            if (null != fragment && fragment is XFMainFragmentNew) {
                fragment.updateAdInfo(adDataList, data)
                return@postIdle false
            }
            return@postIdle true
        }
    }

    @MainThread
    fun updateSubInfo(subInfo: XFAccountSubInfo) {
        // Like the other update methods, the call is dropped without notice when the slot holds no
        // main fragment.
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (null != fragment && fragment is XFMainFragmentNew) {
            fragment.updateSubInfo(subInfo)
        }
    }

    @MainThread
    fun updateSimStatus(subInfo: XFAccountSubInfo) {
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (null != fragment && fragment is XFMainFragmentNew) {
            fragment.updateSimStatus(subInfo)
        }
    }

    @MainThread
    fun updateType() {
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (null != fragment && fragment is XFMainFragmentNew) {
            fragment.updateType()
        }
    }

    @MainThread
    fun updateTypeDenyGps(subResultCode: Int) {
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (null != fragment && fragment is XFMainFragmentNew) {
            fragment.updateTypeDenyGps(subResultCode)
        }
    }

    @MainThread
    fun updateTypeAgreeGps() {
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        if (null != fragment && fragment is XFMainFragmentNew) {
            fragment.updateTypeAgreeGps()
        }
    }

    @MainThread
    fun showPopWindow(popBean: XFDiversionHelper.PopDiversion?) {
        // A null popup config does nothing.
        popBean ?: return
        if (activity == null) return
        // Rule 0 shows the popup once: the saved flag blocks every later attempt.
        if (popBean.rule == 0 && !MmPreferenceUtil.gethasPopupActivity(VirtualSimApp.getInstance())) {
            activity.showPopWindow(popBean)
            MmPreferenceUtil.savePopupActivity(VirtualSimApp.getInstance())
        } else if (popBean.rule == 1) {
            val lastTime = MmPreferenceUtil.getPopupActivityTime(VirtualSimApp.getInstance())
            // at most once per day
            if (System.currentTimeMillis() - lastTime >= 86400000L) {
                activity.showPopWindow(popBean)
                MmPreferenceUtil.savePopupActivityTime(VirtualSimApp.getInstance())
            }
        } else if (popBean.rule == 2) {
            activity.showPopWindow(popBean)
        }
    }

    @MainThread
    fun onDestory() {
        presenter.onDestory()
    }

    /**
     * The caller supplies the negative-button action, while the positive button only closes the
     * dialog.
     */
    fun onBackPress(negativeListerner: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.xf_dialog_backpress_title))
                .setMessage(activity.getString(R.string.xf_dialog_backpress_content))
                .setNegativeButton(activity.getString(R.string.xf_dialog_backpress_negbtn), negativeListerner)
                .setPositiveButton(activity.getString(R.string.xf_dialog_backpress_posbtn)) { dialog, which -> dialog.dismiss() }
        builder.setOnDismissListener {
            // Runs on any dismissal, whichever button or cancel closed the dialog, so the shown
            // flag is stored every time.
            XFPreferenceUtil.putShowBackPressDialog(true)
        }
        builder.show()
    }

    /**
     * True only when the fragmentResId slot holds an XFMainFragmentNew.
     */
    fun isMainFragment(): Boolean {
        val fragment = activity.supportFragmentManager.findFragmentById(fragmentResId)
        return (null != fragment) && (fragment is XFMainFragmentNew)
    }

    companion object

}

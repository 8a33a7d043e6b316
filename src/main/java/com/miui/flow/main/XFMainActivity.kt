/*
 * Hosts the flow-data home screen: it builds the views, hands lifecycle events and user actions to
 * an XFMainPresenter, and exposes public show and update methods that put one fragment into the
 * container for the state they are given. Product data picks among a web guide, a product list and
 * two single-product layouts. Account data goes to a home fragment that is reused when already
 * present. A full-screen promotional pop-up is inflated lazily from a ViewStub and limited by a
 * frequency rule. The pull-to-refresh layout is switched on only for the account view and off for
 * every other state.
 */
package com.miui.flow.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.app.BaseActivity2
import com.miui.flow.product.XFProductFragmentB
import com.miui.flow.product.XFProductFragmentC
import com.miui.flow.product.XFProductFragmentD
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductListActivity
import com.miui.flow.product.XFProductListFragment
import com.miui.flow.product.XFProductMgr
import com.miui.flow.settings.XFSettingActivity
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFLoadingHelper
import com.miui.flow.util.XFMiStatHelper
import com.miui.mimobile.utils.ImsiPrefs
import com.miui.virtualsim.R
import com.miui.virtualsim.widget.RoundImageView
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AlertDialog

class XFMainActivity : BaseActivity2(),
    View.OnClickListener, IHomeListener {
    private var mTheme = -1

    private lateinit var mainPresenter: XFMainPresenter
    private lateinit var loadingHelper: XFLoadingHelper
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var webView: WebView
    private lateinit var viewStub: ViewStub
    /**
     * Holds the view returned by the first ViewStub.inflate(); a stub can be inflated only once,
     * so later pop-ups must reuse this view instead of inflating again.
     */
    private var inflatedPopView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xf_activity_main)

        this.webView = findViewById(R.id.webView)
        // The retry button passes true to actionRefresh and the swipe gesture below passes false,
        // so the presenter can tell the two refresh paths apart.
        loadingHelper = XFLoadingHelper(findViewById<ViewGroup>(R.id.container),
            object : XFLoadingHelper.OnRetryListener {
                override fun onRetry() {
                    mainPresenter.actionRefresh(true)
                }
            })


        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setColorSchemeResources(R.color.xf_accent)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mainPresenter.actionRefresh(false)
            }
        })

        this.viewStub = findViewById(R.id.viewStub)

        // The presenter is created last so every lateinit view field is already set when its
        // onCreate runs; a call into a show method before that would throw
        // UninitializedPropertyAccessException.
        mainPresenter = XFMainPresenter(this)
        mainPresenter.onCreate()
    }

    override fun onAlphaChanged(alpha:Float){

    }

    override fun customizeActionBar() {
        super.customizeActionBar()
        // Home-as-up is turned off first and turned back on only when needShowBack() is true, so
        // the back arrow never appears on its own.
        var actionBar: ActionBar? = getAppCompatActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(false)
        if (needShowBack()) {
            actionBar = getAppCompatActionBar()
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The settings icon is built in code, set as the action bar's end view and given its own
        // click listener that opens XFSettingActivity.
        val ivSettings = ImageView(this)
        ivSettings.setBackgroundResource(R.drawable.xf_settings)
        ivSettings.contentDescription = getString(R.string.xf_settings)
        ivSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@XFMainActivity, XFSettingActivity::class.java)
                startActivity(intent)
            }
        })
        actionBar = getAppCompatActionBar()
        actionBar?.setEndView(ivSettings)
    }

    override fun onStart() {
        super.onStart()
        mainPresenter.onStart()
    }




    fun isLoading(): Boolean {
        return loadingHelper.isLoading()
    }

    /**
     * Showing the loader removes the container fragment and blocks pull-to-refresh. Hiding it only
     * stops the spinner, leaving the enabled state to whichever show method runs next.
     */
    fun showLoading(show: Boolean) {
        loadingHelper.setLoading(show)
        if (!show) {
            refreshLayout.setRefreshing(false)
        } else {
            clearFragment(R.id.container)
            refreshLayout.setEnabled(false)
        }
    }

    /**
     * The first product whose showProductType is not 0 picks the layout. For types [0, 2, 1] the
     * type-2 product wins and XFProductFragmentC is shown; if every type is 0, the whole list is
     * shown.
     */
    fun showDataProductList(productInfoList: List<XFProductInfo>) {
        val productInfo: XFProductInfo? = productInfoList.stream()
            .filter { it.showProductType != 0 }
            .findFirst()
            .orElse(null)

        // The H5 guide flag overrides all product types; the WebView is passed into
        // XFProductFragmentD and hosted in a separate fragment slot, not the container.
        if (XFProductMgr.getInstance().isShowH5Guide()) {
            webView.setVisibility(View.VISIBLE)
            // A colour of 0 is fully transparent, so the content behind the WebView stays visible.
            webView.setBackgroundColor(0)
            replaceFragment(
                R.id.noUIFragment,
                XFProductFragmentD.newInstance(webView, XFProductMgr.getInstance().showStyleUrl)
            )
        } else if (productInfo == null) {
            refreshLayout.setEnabled(false)
            // The first product's title becomes the action bar title; an empty list or an empty
            // first title falls back to the default pick-a-product string.
            if (!productInfoList.isEmpty() && !productInfoList.get(0).title
                    .isEmpty()
            ) {
                getAppCompatActionBar()
                    ?.setTitle(productInfoList.get(0).title)
            } else {
                getAppCompatActionBar()?.setTitle(R.string.xf_product_pick)
            }
            // One show event with productType "0" is recorded for each product in the list,
            // including duplicates.
            for (info in productInfoList) {
                XFMiStatHelper.recordCountEvent(
                    "xf_product_operator",
                    "xf_product_show_" + info.productId,
                    XFMiStatHelper.getParams(
                        "productType",
                        "0"
                    )
                )
            }
            replaceFragment(R.id.container, XFProductListFragment.newInstance(productInfoList, true))
        } else if (productInfo.showProductType == 2) {
            XFMiStatHelper.recordCountEvent(
                "xf_product_operator",
                "xf_product_show_" + productInfo.productId,
                XFMiStatHelper.getParams(
                    "productType",
                    "2"
                )
            )

            // The full-page type-2 layout drops the translucent navigation bar that the type-1
            // branch below adds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            refreshLayout.setEnabled(false)
            replaceFragment(R.id.container,
                XFProductFragmentC.newInstance(productInfo))
        } else if (productInfo.showProductType == 1) {
            XFMiStatHelper.recordCountEvent(
                "xf_product_operator",
                "xf_product_show_" + productInfo.productId,
                XFMiStatHelper.getParams(
                    "productType",
                    "1"
                )
            )
            // Any showProductType other than 1 or 2, for example 3, matches no branch, so nothing
            // is replaced and no event is recorded.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            refreshLayout.setEnabled(false)
            replaceFragment(R.id.container, XFProductFragmentB.newInstance(productInfo))
        }
    }

    fun showDataSubInfoList(
        diversion: XFDiversionHelper.Diversion?,
        subInfoList: List<XFAccountSubInfo>,
        productInfoList: List<XFProductInfo>,
        bannerList: List<XFDiversionHelper.Diversion>?
    ) {
        // The account view is the only state that enables pull-to-refresh.
        refreshLayout.setEnabled(true)
        val homeFragment: XFMainFragment? = this.homeView
        // An existing home fragment is updated in place, keeping its state. The window background
        // is set only when the fragment is first added.
        if (homeFragment != null) {
            homeFragment.updateData(diversion, subInfoList, productInfoList, bannerList)
        } else {
            replaceFragment(
                R.id.container,
                XFMainFragment.newInstance(diversion, subInfoList, productInfoList, bannerList)
            )
            window.decorView.setBackgroundResource(R.color.bh_gray_e5_daynight)
        }
    }

    fun showDataEmpty(title: String?, hint: String?) {
        refreshLayout.setEnabled(false)
        replaceFragment(
            R.id.container,
            XFNoServiceFragment.newInstance(
                title,
                hint,
                XFNoServiceFragment.TYPE_NORMAL
            )
        )
    }

    fun showDataRoam() {
        refreshLayout.setEnabled(false)
        val title: String = getString(R.string.xf_roam_title)

        replaceFragment(
            R.id.container,
            XFNoServiceFragment.newInstance(
                title, null, XFNoServiceFragment.TYPE_ROAM
            )
        )
    }

    /**
     * The error is shown through the loading helper, whose retry leads back to
     * actionRefresh(true).
     */
    fun showError(error: String?) {
        refreshLayout.setEnabled(false)
        loadingHelper.showError(error)
    }

    /**
     * Each toast also stops the refresh spinner, so a refresh that ends with a message does not
     * keep spinning.
     */
    fun toast(text: CharSequence?) {
        refreshLayout.setRefreshing(false)
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun toastResId(resId: Int) {
        refreshLayout.setRefreshing(false)
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }

    /**
     * Does nothing when the container does not hold the home fragment, for example while a product
     * or no-service page is shown.
     */
    fun updateSubInfo(subInfo: XFAccountSubInfo, refreshType: Int) {
        val homeFragment: XFMainFragment? = this.homeView
        if (homeFragment != null) {
            homeFragment.refresh(subInfo, refreshType)
        }
    }

    fun updateData(mobileState: Int) {
        val homeFragment: XFMainFragment? = this.homeView
        if (homeFragment != null) {
            homeFragment.refresh(mobileState)
        }
    }

    /**
     * The as? cast yields null when the container is empty or holds any other fragment type.
     */
    private val homeView: XFMainFragment?
        private get() = supportFragmentManager.findFragmentById(R.id.container) as? XFMainFragment

    fun showConfirmDialog(@StringRes messageRes: Int) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so it closes only through the confirm button, which
        // always calls actionPermission.
        builder.setCancelable(false)
        builder.setMessage(messageRes)
        builder.setPositiveButton(
            R.string.xf_action_confirm,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    mainPresenter.actionPermission()
                }
            })
        builder.show()
    }

    // Rule 0: show only once; rule 1: at most once a day; rule 2: always
    fun showPopWindow(popDiversion: XFDiversionHelper.Diversion, popDiversionRule: Int) {
        if (popDiversionRule == 0) {
            // The shown flag is written only after the pop-up is inflated, so rule 0 shows it at
            // most once per stored preference.
            if (!ImsiPrefs.isPopWindowShown(this)) {
                inflatePopWindow(popDiversion)
                ImsiPrefs.setPopWindowShown(this)
            }
            return
        }

        if (popDiversionRule == 1) {
            val lastTime: Long = ImsiPrefs.getPopWindowTime(this)
            // The window is 86,400,000 ms. A pop-up last shown 10 hours ago returns here, while
            // one shown 25 hours ago is shown again and gets a new timestamp.
            if (System.currentTimeMillis() - lastTime < 24 * 60 * 60 * 1000L) {
                return
            }
            inflatePopWindow(popDiversion)
            ImsiPrefs.savePopWindowTime(this)
        } else if (popDiversionRule == 2) {
            // Rule 2 saves nothing, so the pop-up is shown on every call. A rule value other
            // than 0, 1 or 2 shows nothing.
            inflatePopWindow(popDiversion)
            return
        }

    }

    private fun inflatePopWindow(diversion: XFDiversionHelper.Diversion) {
        // Reuses the cached view on later calls, so the listeners and image below are set again on
        // the same views for the new diversion.
        val popView: View = inflatedPopView ?: viewStub.inflate().also { inflatedPopView = it }
        popView.setVisibility(View.VISIBLE)
        // Swallow clicks on the overlay outside the image
        popView.setOnClickListener(View.OnClickListener { })
        val image: RoundImageView = popView.findViewById(R.id.rivImage)
        // Tapping the image starts the diversion's target and then hides the overlay; the close
        // icon only hides it.
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                XFDiversionHelper().startDiversion(this@XFMainActivity, diversion)
                popView.setVisibility(View.GONE)
            }
        })
        popView.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(View.OnClickListener { popView.setVisibility(View.GONE) })
        // Glide loads the diversion image asynchronously into the round image view.
        Glide.with(this).load(diversion.imageUrl)
            .into(image)
    }

    /**
     * Finds the web guide fragment in the separate noUIFragment slot, or null when none is
     * attached.
     */
    private val webViewFragment: XFProductFragmentD?
        private get() = supportFragmentManager.findFragmentById(R.id.noUIFragment) as? XFProductFragmentD

    companion object {
        private val TAG: String = XFMainActivity::class.java.getSimpleName()

        const val THEME_BLUE = 0
        const val THEME_DARK = 1
        const val THEME_LIGHT = 2
        const val THEME_NORMAL = 3
    }

    /**
     * Only a view with id ivSettings is handled; clicks from any other view are ignored.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.ivSettings) {
            startActivity(Intent(this, XFSettingActivity::class.java))
        }
    }

    override fun onActionClick(subInfo: XFAccountSubInfo, operate: Int) {
        // Operate codes other than the three listed are ignored.
        when (operate) {
            ACTION_CHARGE -> mainPresenter.actionCharge(subInfo)
            ACTION_VERITY -> mainPresenter.actionVerity(subInfo)
            ACTION_ENABLE -> mainPresenter.actionEnable(subInfo)
        }
    }

    override fun onMoreProductClick(productInfoList: List<XFProductInfo>) {
        val intent: Intent = Intent(this, XFProductListActivity::class.java)
        // The title follows the same rule as the product list screen: first product's title, or
        // the default string when it is empty or the list is empty.
        if (!productInfoList.isEmpty()
            && !productInfoList.get(0).title.isEmpty()
        ) {
            intent.putExtra(Intent.EXTRA_TITLE, productInfoList.get(0).title)
        } else {
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.xf_product_pick))
        }
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", true)
        // Product IDs keep list order, so three products give a three-element array whose index i
        // holds product i's ID.
        val productInfoIds: Array<String?> = arrayOfNulls(productInfoList.size)
        for (i in productInfoIds.indices) {
            productInfoIds[i] = productInfoList.get(i).productId
        }
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY", productInfoIds)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is passed on after the superclass call so the presenter can act on the grant
        // results.
        mainPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        mainPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's teardown runs after the superclass onDestroy.
        mainPresenter.onDestory()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mainPresenter.onNewIntent(intent)
    }

    override fun onBackPressed() {
        val fragment: XFProductFragmentD? = webViewFragment
        // The web guide fragment may consume Back first; when goBack() returns false, or no such
        // fragment exists, the normal Back handling runs.
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed()
        }
    }
}

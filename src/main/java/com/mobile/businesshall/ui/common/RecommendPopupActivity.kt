/*
 * Shows a promotional image loaded with Glide from the "pictureURL" extra. Tapping the image opens
 * the "redirectURL" target through RedirectHelper and then finishes. With no redirect URL, the
 * popup finishes at once. The close button and back press also finish, with the transition
 * disabled.
 */
package com.mobile.businesshall.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.utils.RedirectHelper

class RecommendPopupActivity : AbstractPaddingActivity<BasePresenter?>() {
    private var pictureUrl: String? = null
    private var redirectUrl: String? = null
    private var redirectTitle: String? = null
    private var redirectType: String? = null
    private var activityId: Int = 0

    /**
     * @param savedInstanceState 存储的数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside the window do not close the popup.
        setFinishOnTouchOutside(false)
        val decorView = window.decorView
        // The light status bar flag draws status bar icons in a dark colour.
        val uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = uiOptions
        setContentView(R.layout.bh_activity_recommend)
        if (intent != null) {
            pictureUrl = intent.getStringExtra("pictureURL")
            redirectUrl = intent.getStringExtra("redirectURL")
            redirectTitle = intent.getStringExtra("redirectTitle")
            redirectType = intent.getStringExtra("redirectType")
            // Defaults to -1 when the intent has no "id" extra.
            activityId = intent.getIntExtra("id", -1)
        }
        val imgActivityPic = findViewById<ImageView>(R.id.bh_img_activity_pic)
        if (!TextUtils.isEmpty(pictureUrl)) {
            // skipMemoryCache(true) keeps this image out of Glide's memory cache.
            Glide.with(this).load(pictureUrl).skipMemoryCache(true).into(imgActivityPic)
            imgActivityPic.contentDescription = redirectTitle
        }
        if (!TextUtils.isEmpty(redirectUrl)) {
            imgActivityPic.setOnClickListener { view: View? -> openRedirectAndFinish() }
        } else {
            // An empty redirect URL closes the popup immediately, and overridePendingTransition(0,
            // 0) suppresses the exit animation.
            finish()
            overridePendingTransition(0, 0)
        }
        findViewById<View>(R.id.img_close_btn).setOnClickListener { view: View? ->
            finish()
            overridePendingTransition(0, 0)
        }
    }


    /**
     * Opens the redirect target and closes the popup.
     */
    private fun openRedirectAndFinish() {
        RedirectHelper.redirect(this, redirectType, redirectUrl, redirectTitle)
        // This finish has no overridePendingTransition, so the default exit transition applies,
        // unlike the close and back paths.
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The override follows the finish inside super.onBackPressed so that it replaces that exit
        // animation.
        overridePendingTransition(0, 0)
    }
}

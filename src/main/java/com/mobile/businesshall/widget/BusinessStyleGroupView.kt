/*
 * Two-option check group for picking the new or the old business-hall style. After inflation it
 * finds both checkboxes and both preview images, checks the box that matches the stored style, and
 * loads the previews. The selected option gets a remote animated image and the other gets a local
 * drawable. A checked change writes the choice to BusinessStyleConfig and to preferences, records
 * an event and reloads both previews, so the animated image follows the selection.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.mobile.businesshall.R
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.PreferenceUtils
import miuix.visual.check.VisualCheckBox

class BusinessStyleGroupView(context: Context, attrs: AttributeSet?) :
    BhVisualCheckGroup(context, attrs) {

    private var mCheckBoxNewStyle: VisualCheckBox? = null
    private var mCheckBoxOldStyle: VisualCheckBox? = null

    private var ivNewStyle: ImageView? = null
    private var ivOldStyle: ImageView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        mCheckBoxNewStyle = findViewById(R.id.bh_new_style_cb)
        mCheckBoxOldStyle = findViewById(R.id.bh_old_style_cb)
        ivNewStyle = findViewById(R.id.bh_iv_new_style)
        ivOldStyle = findViewById(R.id.bh_iv_old_style)

        // Must come after the findViewById calls, since setupStyleOptions and loadStylePreview use
        // the views found here and skip any that are null.
        setupStyleOptions()
    }

    private fun setupStyleOptions() {
        val isNewStyle = BusinessStyleConfig.isNewStyle()
        mCheckBoxNewStyle?.isChecked = isNewStyle
        mCheckBoxOldStyle?.isChecked = !isNewStyle
        loadStylePreview(ivNewStyle, isNewStyle, 0)
        loadStylePreview(ivOldStyle, !isNewStyle, 1)
        // Any checked id other than the new-style checkbox is treated as the old style.
        setOnCheckedChangeListener { _, checkedId ->
            BusinessStyleConfig.setNewStyleEnabled(checkedId == R.id.bh_new_style_cb)
            if(checkedId == R.id.bh_new_style_cb){
                EventTracker.track("bh_evenbh_event_click_new_style", LinkedHashMap())
            }else{
                EventTracker.track("bh_event_click_old_style", LinkedHashMap())
            }

            // The flag is stored in preferences as well as in BusinessStyleConfig.
            PreferenceUtils.put("style_is_tab", checkedId == R.id.bh_new_style_cb)
            loadStylePreview(ivNewStyle, checkedId == R.id.bh_new_style_cb, 0)
            loadStylePreview(ivOldStyle, checkedId != R.id.bh_new_style_cb, 1)
        }
    }

    /**
     * The index i selects the entry in both lists: 0 is the new style and 1 is the old style.
     */
    private fun loadStylePreview(view: ImageView?, useUrl: Boolean, i: Int) {
        if (view == null) return

        val systemCountry = BusinessCommonUtils.getSystemCountry()?.lowercase()
        // The Chinese assets are used only when the country is cn and the language is zh. A null
        // country or language falls back to the other assets.
        var isZh = systemCountry == "cn"
        if (isZh) {
            isZh = BusinessCommonUtils.getSystemLanguage()?.lowercase() == "zh"
        }
        val urls: List<String> = if (isZh) {
            listOf(
                "https://cdn-images.example/url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE",
                "https://cdn-images.example/url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE"
            )
        } else {
            listOf(
                "https://storage.example/url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE",
                "https://cdn-images.example/url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE0107.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE"
            )
        }
        val localDrawables: List<Int> = if (isZh) {
            listOf(R.drawable.bh_new_style_zh, R.drawable.bh_old_style_zh)
        } else {
            listOf(R.drawable.bh_new_style, R.drawable.bh_old_style)
        }
        // The local drawable for the same index serves as both placeholder and error image, so a
        // preview still shows when the remote load fails. The memory cache is skipped, and corners
        // are rounded by 32 px.
        Glide.with(ModuleApplication.getApplicationContext()).load(if (useUrl) urls[i] else localDrawables[i])
            .placeholder(localDrawables[i]).error(localDrawables[i]).apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        32
                    )
                )
            ).skipMemoryCache(true).into(view)
    }
}

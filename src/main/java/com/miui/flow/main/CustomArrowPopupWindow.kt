/*
 * Extends miuix ArrowPopupWindow and changes its private views by reflection. setArrowMode swaps
 * the top arrow drawable after the parent call, and removeArrowPopupViewMask replaces four mask
 * bitmaps with a transparent image. Both depend on private field names. Any reflection failure is
 * caught and printed, not thrown, which leaves the default look in place.
 */
package com.miui.flow.main

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View

import com.miui.virtualsim.R
import com.miui.virtualsim.utils.ReflectBuilderUtil

import miuix.popupwidget.widget.ArrowPopupWindow

class CustomArrowPopupWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ArrowPopupWindow(context, attrs, defStyleAttr) {
    override fun setArrowMode(mode: Int) {
        // The parent call runs first, so the custom arrow is written after the parent's own update
        // and is not overwritten by it.
        super.setArrowMode(mode)
        try {
            val mArrowPopupView = ReflectBuilderUtil.getObjectFiledFromParent(this, "mArrowPopupView") as View
            ReflectBuilderUtil.setField(mArrowPopupView, "mArrowTop", mArrowPopupView.resources.getDrawable(R.drawable.pop_top_arrow))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeArrowPopupViewMask() {
        val res = context.resources
        try {
            val mArrowPopupView: Any = ReflectBuilderUtil.getObjectFiledFromParent(this, "mArrowPopupView")
            val mContentFrameWrapper: Any = ReflectBuilderUtil.getField(mArrowPopupView, "mContentFrameWrapper")
            // Each of the four masks gets its own bitmap, decoded separately from the same
            // transparent resource.
            ReflectBuilderUtil.setField(mContentFrameWrapper, "mMask1", BitmapFactory.decodeResource(res, R.drawable.transparent_bg))
            ReflectBuilderUtil.setField(mContentFrameWrapper, "mMask2", BitmapFactory.decodeResource(res, R.drawable.transparent_bg))
            ReflectBuilderUtil.setField(mContentFrameWrapper, "mMask3", BitmapFactory.decodeResource(res, R.drawable.transparent_bg))
            ReflectBuilderUtil.setField(mContentFrameWrapper, "mMask4", BitmapFactory.decodeResource(res, R.drawable.transparent_bg))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

package com.miui.flow.app.widget

import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * Carousel look for a ViewPager that shows its neighbours: the centred page is full size and
 * opaque, and a page shrinks and fades linearly as it moves off centre, down to minScale and
 * minAlpha one page away. Pages further out stay at those values.
 */
class ScalePageTransformer(private val minScale: Float, private val minAlpha: Float) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        // Example with minScale 0.88: half a page off centre gives 1 - 0.12 * 0.5 = 0.94.
        val scale = 1 - (1 - minScale) * offset
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1 - (1 - minAlpha) * offset
    }
}

/*
 * Shrinks and fades ViewPager pages as they move away from center, and hides pages that are more
 * than one page away.
 */
package com.miui.flow.app.widget

import android.view.View

import androidx.viewpager.widget.ViewPager

class ZoomOutPageTransformer(private val minScale: Float = 0.85f, private val minAlpha: Float = 0.5f) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1) {
            page.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // With default values, position 0.1 gives scale 0.9 and alpha about 0.67. From
            // |position| 0.15 onward the scale stays at 0.85 and alpha at 0.5.
            val scaleFactor = Math.max(minScale, 1 - Math.abs(position))
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            // Alpha fades linearly with scale, so a page at minScale is minAlpha opaque.
            page.alpha = minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha)

        } else {    //(1,+Infinity]
            page.alpha = 0f
        }
    }
}

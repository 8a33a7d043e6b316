/*
 * Shows a given view in the gap a SpringBackLayout opens when pulled past its top. setView must
 * come first; attach then adds the view if it has no parent and hooks layout, scroll and spring
 * callbacks that size and move it by the layout's scrollY.
 */
package com.miui.businesshall.view

import android.view.View
import miuix.springback.view.SpringBackLayout

class TinyBgTigger {
    var sourceView: View? = null;

    public fun setView(view: View) {
        sourceView = view;
    }

    public fun attach(springbackLayout: SpringBackLayout?) {
        // A null layout is accepted here and makes every step below skip.
        if (sourceView == null) {
                   throw IllegalArgumentException("没有指定view")
        }
        if (sourceView?.parent == null && springbackLayout != null) {
            springbackLayout.addView(sourceView);
        }
        springbackLayout?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Height is -scrollY, so the view only has a size while scrollY is negative;
                // scrollY -120 with width 1080 measures it 1080 by 120 and lays it out at (0,
                // -120, 1080, 0).
                var width = View.MeasureSpec.makeMeasureSpec(v!!.width, View.MeasureSpec.EXACTLY);
                var height = View.MeasureSpec.makeMeasureSpec(-v!!.scrollY, View.MeasureSpec.EXACTLY);
                sourceView?.measure(width, height);
                sourceView?.layout(0, v!!.scrollY, v!!.width, 0);
                springbackLayout?.requestLayout();
            }

        })
        springbackLayout?.addOnScrollListener(object : SpringBackLayout.OnScrollListener {

            override fun onStateChanged(
                oldState: Int,
                newState: Int,
                isInterception: Boolean
            ) {
            }

            override fun onScrolled(layout: SpringBackLayout?, scrollX: Int, scrollY: Int) {
                // Keeps the view's top on the scroll offset between layout passes.
                sourceView?.top = springbackLayout.scrollY
            }

        })

        springbackLayout?.setOnSpringListener(object : SpringBackLayout.OnSpringListener {
            override fun onSpringBack(): Boolean {
                springbackLayout.smoothScrollTo(0, 0);
                return true;
            }
        })
    }
}

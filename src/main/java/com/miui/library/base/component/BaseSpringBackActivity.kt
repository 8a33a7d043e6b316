/*
 * Places every content view an activity sets inside a spring-back layout that holds a nested
 * scroll view. Subclasses call setContentView as usual and get scrolling content with overscroll
 * bounce.
 */
package com.miui.library.base.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.miui.library.base.R
import miuix.springback.view.SpringBackLayout

open class BaseSpringBackActivity : BaseActivity() {

    protected lateinit var springBackLayout: SpringBackLayout
        private set

    protected lateinit var scrollView: NestedScrollView
        private set

    private fun initLayout() {
        // super is needed here because this class's own setContentView calls initLayout, so
        // calling it would recurse.
        super.setContentView(R.layout.base_activity_container)
        springBackLayout = findViewById(R.id.springBackLayout)
        scrollView = findViewById(R.id.scrollView)
    }

    override fun setContentView(layoutResID: Int) {
        initLayout()
        // With the scroll view as root, the inflated layout is attached to it directly instead of
        // being returned unattached.
        LayoutInflater.from(this).inflate(layoutResID, scrollView)
    }

    override fun setContentView(view: View?) {
        initLayout()
        if (null != view) {
            scrollView.addView(view)
        }
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        initLayout()
        if (null != view) {
            if (null == params) {
                scrollView.addView(view)
            } else {
                scrollView.addView(view, params)
            }
        }
    }
}

package com.mobile.businesshall.ui.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mobile.businesshall.R
import com.mobile.businesshall.base.BaseFragment
import com.mobile.businesshall.base.BasePresenter

/**
 * Choice between the hall's new and old page style. The choice itself is made and saved by the
 * BusinessStyleGroupView in the layout; BhStyleChangeActivity reports a change when it is left.
 */
class StyleChangeFragment : BaseFragment<BasePresenter?>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bh_fragment_style_change, container, false)
    }
}

package com.mobile.businesshall.base

import androidx.fragment.app.Fragment

/**
 * Fragment base of the business hall. It holds the presenter the way BaseActivity does and
 * detaches it when the fragment is destroyed.
 */
abstract class BaseFragment<P : BasePresenter?> : Fragment() {

    private var mPresenter: P? = null

    @get:JvmName("presenterValue")
    val presenter: P?
        get() = mPresenter

    fun getPresenter(): P? {
        return mPresenter
    }

    fun setPresenter(presenter: P?) {
        // A replaced presenter is detached, so only the current one keeps drawing into this view.
        if (mPresenter != null && mPresenter !== presenter) {
            mPresenter?.detachView()
        }
        mPresenter = presenter
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        mPresenter = null
        super.onDestroy()
    }
}

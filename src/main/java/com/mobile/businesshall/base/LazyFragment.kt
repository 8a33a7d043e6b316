/*
 * Delays data loading until the fragment's view exists and userVisibleHint is true. Both
 * onViewCreated and setUserVisibleHint send control to dispatchLazyLoad or onUserInvisible,
 * whichever of the two events comes second. dispatchLazyLoad tells lazyLoad whether a load has
 * already happened since the view was created, then sets that flag. onDestroyView and onDetach
 * clear both flags, so a recreated view loads again as if it were new.
 */
package com.mobile.businesshall.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class LazyFragment<P : BasePresenter?> : BaseFragment<P>() {

    companion object {
        val TAG = LazyFragment::class.java.simpleName
    }

    private var viewCreated = false
    private var dataLoaded = false
    protected open val viewCache = mutableMapOf<Int, View>()

    private val uiHandler = Handler(Looper.getMainLooper())

    fun setViewCreated(viewCreated: Boolean) {
        this.viewCreated = viewCreated
    }

    fun isViewCreated(): Boolean {
        return viewCreated
    }

    /**
     * A subclass that overrides this without calling super leaves viewCreated false unless it
     * calls setViewCreated, and dispatchLazyLoad then does nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataLoaded = false
        viewCreated = true
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips all dispatch when there is no host activity or the host is destroyed.
        if (activity == null || activity?.isDestroyed == true) {
            return
        }
        if (userVisibleHint) {
            dispatchLazyLoad()
        } else {
            if (viewCreated) {
                onUserInvisible()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity == null || activity?.isDestroyed == true) {
            return
        }
        // Hint changes made before the view exists are ignored here; onViewCreated reads the
        // stored hint later.
        if (viewCreated) {
            if (userVisibleHint) {
                dispatchLazyLoad()
            } else {
                onUserInvisible()
            }
        }
    }

    /**
     * @param hasLoaded true if data was already loaded once since the view was created
     */
    abstract fun lazyLoad(hasLoaded: Boolean)

    abstract fun onUserInvisible()

    fun dispatchLazyLoad() {
        if (viewCreated) {
            // The first visible dispatch after the view is created calls lazyLoad(false); later
            // dispatches, such as paging back to this fragment, call lazyLoad(true) until
            // onDestroyView resets the flag.
            lazyLoad(dataLoaded)
            dataLoaded = true
        }
    }

    override fun onDetach() {
        uiHandler.removeCallbacksAndMessages(null)
        viewCreated = false
        dataLoaded = false
        super.onDetach()
    }

    override fun onDestroyView() {
        uiHandler.removeCallbacksAndMessages(null)
        viewCreated = false
        dataLoaded = false
        super.onDestroyView()
        // Cleared so that views from the destroyed hierarchy are not returned once the next view
        // exists.
        clearViewCache()
    }

    /**
     * 缓存优化
     */
    protected open fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // view is null before onCreateView returns and after the view is destroyed; in that
            // case nothing is cached and null is returned.
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    protected open fun clearViewCache() {
        viewCache.clear()
    }
}

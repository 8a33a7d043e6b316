/*
 * Shows a loading or error overlay over `parentView`, inflating it lazily on first use.
 * `showLoading(true)` and `showError` call `ensureLoadingView`, which inflates the layout into the
 * parent and caches its children the first time. On later calls it brings the overlay to the front
 * and resets every part to hidden. `showLoading(false)` keeps the overlay visible while an error
 * is shown, whereas `hide` clears the error first. Retry clicks are forwarded to the constructor
 * callback.
 */
package com.miui.flow.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.miui.virtualsim.R

class LoadingHelper(
    private val parentView: ViewGroup,
    retry: (() -> Unit)?
) : View.OnClickListener {
    /**
     * Reading this before the first `showLoading(true)` or `showError` throws, because it is only
     * assigned during inflation.
     */
    lateinit var loadingView: View
    private lateinit var pbLoading: ProgressBar
    private lateinit var llError: LinearLayout
    private lateinit var ivError: ImageView
    private lateinit var tvError: TextView
    private lateinit var btnRetry: Button
    private val retryListener: (() -> Unit)? = retry

    private fun ensureLoadingView() {
        if (!::loadingView.isInitialized) {
            // Inflating with a root attaches the layout and returns the parent, so the overlay is
            // then looked up by id.
            LayoutInflater.from(parentView.context)
                .inflate(R.layout.xf_view_loading, parentView)
            loadingView = parentView.findViewById(R.id.rlLoading)
            // A click listener makes the overlay clickable, so it absorbs taps instead of passing
            // them to the views beneath; `onClick` ignores them.
            loadingView.setOnClickListener(this)
            pbLoading = loadingView.findViewById(R.id.pbLoading)
            llError = loadingView.findViewById(R.id.llError)
            ivError = loadingView.findViewById(R.id.ivError)
            tvError = loadingView.findViewById(R.id.tvError)
            btnRetry = loadingView.findViewById(R.id.btnRetry)
            btnRetry.setOnClickListener(this)
        } else {
            // Resetting everything lets callers set only the parts they need; bringing it to the
            // front keeps it above siblings added later.
            loadingView.parent.bringChildToFront(loadingView)
            loadingView.visibility = View.GONE
            pbLoading.visibility = View.GONE
            llError.visibility = View.GONE
            // `INVISIBLE` keeps the button's space in the layout, unlike `GONE`.
            btnRetry.visibility = View.INVISIBLE
        }
    }

    fun showLoading(show: Boolean) {
        if (show) {
            showLoading()
        } else {
            // Before any inflation there is nothing to hide, so this is a no-op.
            if (::loadingView.isInitialized) {
                pbLoading.visibility = View.GONE
                // An error message outlives the end of loading, so the overlay stays up until
                // `hide`.
                if (llError.visibility == View.GONE) {
                    loadingView.visibility = View.GONE
                }
            }
        }
    }

    private fun showLoading() {
        ensureLoadingView()
        loadingView.visibility = View.VISIBLE
        pbLoading.visibility = View.VISIBLE
        llError.visibility = View.GONE
        btnRetry.visibility = View.INVISIBLE
    }

    fun showError(errorMessage: CharSequence?) {
        ensureLoadingView()
        loadingView.visibility = View.VISIBLE
        llError.visibility = View.VISIBLE
        ivError.contentDescription = errorMessage
        tvError.text = errorMessage
        btnRetry.visibility = View.VISIBLE
    }

    fun hide() {
        if (::loadingView.isInitialized) {
            llError.visibility = View.GONE
            showLoading(false)
        }
    }

    /**
     * This is true only while the progress bar shows; the error state counts as not loading.
     */
    val isLoading: Boolean
        get() {
            if (::loadingView.isInitialized) {
                return pbLoading.visibility == View.VISIBLE
            }
            return false
        }

    override fun onClick(view: View) {
        // Only the retry button triggers the callback; clicks on the overlay itself do nothing.
        if (view.id == R.id.btnRetry) {
            retryListener?.invoke()
        }
    }
}

/*
 * Overlays a loading and error panel on a container; the panel is inflated into the container on
 * the first show() and reused after that. showLoading and showError call show() first, then make
 * the panel visible with either the progress bar or the error text and retry button.
 * setLoading(false) and hide() hide the progress bar and remove the whole panel only once no error
 * is showing. Retry button clicks go to the OnRetryListener, while the panel's own clicks are
 * taken and ignored, so taps don't pass to views beneath it.
 */
package com.miui.flow.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

import miuix.androidbasewidget.widget.ProgressBar;

public class XFLoadingHelper implements View.OnClickListener {
    private ViewGroup container;
    private View loadingView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private ImageView errorIcon;
    private TextView errorText;
    private Button retryButton;

    private OnRetryListener retryListener;

    public XFLoadingHelper(ViewGroup container, OnRetryListener retryListener) {
        this.container = container;
        this.retryListener = retryListener;
    }

    /**
     * The first call inflates with attachToRoot so the layout joins the container and can be found
     * by id; later calls bring the panel to the front and reset every part to hidden, leaving the
     * caller to show what it needs.
     */
    public void show() {
        if (loadingView == null) {
            LayoutInflater.from(container.getContext()).inflate(R.layout.xf_view_loading, container);
            loadingView = container.findViewById(R.id.rlLoading);
            loadingView.setOnClickListener(this);
            progressBar = loadingView.findViewById(R.id.pbLoading);
            errorLayout = loadingView.findViewById(R.id.llError);
            errorIcon = loadingView.findViewById(R.id.ivError);
            errorText = loadingView.findViewById(R.id.tvError);
            retryButton = loadingView.findViewById(R.id.btnRetry);
            retryButton.setOnClickListener(this);
        } else {
            loadingView.getParent().bringChildToFront(loadingView);
            loadingView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False before the first show() and whenever only the error is displayed.
     */
    public boolean isLoading() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // A visible error keeps the overlay up even after loading stops.
            if (errorLayout.getVisibility() == View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void showLoading() {
        show();
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.INVISIBLE);
    }

    public void showError(CharSequence text) {
        show();
        loadingView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIcon.setContentDescription(text);
        errorText.setText(text);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The error is cleared first so that setLoading(false) also hides the whole panel.
     */
    public void hide() {
        if (loadingView != null) {
            errorLayout.setVisibility(View.GONE);
            setLoading(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The panel itself also uses this listener; its clicks match no id here and are ignored.
        if (v.getId() == R.id.btnRetry && retryListener != null) {
            retryListener.onRetry();
        }
    }

    @FunctionalInterface
    public interface OnRetryListener {
        void onRetry();
    }
}

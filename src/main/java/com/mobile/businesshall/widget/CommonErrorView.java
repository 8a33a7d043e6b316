/*
 * A panel that shows either an animated loading indicator with a message, or an error message with
 * an optional retry button. The constructor reads whether retry is allowed and a GIF asset name,
 * inflates the layout, and loads the GIF into the progress image with Glide. startProgress shows
 * the indicator and the loading text and hides retry. showError hides the indicator, sets the
 * message and makes the whole panel visible. stopProgress hides the indicator and clears the text.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.businesshall.R;
import com.bumptech.glide.Glide;

public class CommonErrorView extends LinearLayout {
    private ImageView mProgressView;
    private TextView mSummaryTextView;
    private Button mRetryButton;
    private boolean mShowRetryButton;
    private String mLoadingString;

    private static final String TAG = "CommonErrorView";

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute, and showRetry defaults to true when
        // it is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Mipay_CommonErrorView, defStyle, 0);
        mShowRetryButton = typedArray.getBoolean(R.styleable.Mipay_CommonErrorView_showRetry, true);
        String gifProgressDrawable = typedArray.getString(R.styleable.Mipay_CommonErrorView_gifProgressDrawable);
        if (TextUtils.isEmpty(gifProgressDrawable)) {
            gifProgressDrawable = "mipay_gif_loading.gif";
        }
        typedArray.recycle();

        init(context, gifProgressDrawable);
    }

    /**
     * This is called from the constructor. Any override must still assign the three views, because
     * every public method dereferences them.
     */
    protected void init(Context context, String gifFileName) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bh_mipay_common_error_view, this);

        mProgressView = (ImageView) findViewById(R.id.progress);
        mSummaryTextView = (TextView) findViewById(R.id.summary);
        mRetryButton = (Button) findViewById(R.id.button_retry);

        Glide.with(getContext())
                .load("file:///android_asset/" + gifFileName).into(mProgressView);
    }

    /**
     * 是否显示重试按钮
     */
    public void setShowRetryButton(boolean showRetryButton) {
        // This only affects later showError calls; the button's current visibility is unchanged.
        mShowRetryButton = showRetryButton;
    }

    /**
     * Shows the error without a retry listener, see {@link #showError(String, View.OnClickListener)}.
     */
    public void showError(final String errorInfo) {
        showError(errorInfo, null);
    }

    public void showError(final String errorInfo, final View.OnClickListener retryListener){
        // Retry shows only when a listener is given and retry is allowed, so showError(String)
        // always hides it.
        if(retryListener != null && mShowRetryButton) {
            mRetryButton.setVisibility(View.VISIBLE);
            mRetryButton.setOnClickListener(retryListener);
        }else {
            mRetryButton.setVisibility(View.GONE);
        }

        mProgressView.setVisibility(View.GONE);
        mSummaryTextView.setText(errorInfo);
        setVisibility(View.VISIBLE);
    }

    /**
     * set loading text
     */
    public void setLoadingString(String loadingString) {
        // This value is read only in startProgress, where a null or empty value falls back to the
        // bh_order_loading string.
        mLoadingString = loadingString;
    }

    /**
     * 显示与进度相关的View
     */
    public void startProgress() {
        Log.d(TAG, "start progress");
        mProgressView.setVisibility(View.VISIBLE);
        mSummaryTextView
                .setText(TextUtils.isEmpty(mLoadingString) ? getResources().getString(R.string.bh_order_loading) : mLoadingString);
        mRetryButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏与进度相关的View
     */
    public void stopProgress() {
        // The panel and the retry button keep their visibility; only the indicator and the text
        // are reset.
        Log.d(TAG, "stop progress");
        mProgressView.setVisibility(View.GONE);
        mSummaryTextView.setText("");
    }
}

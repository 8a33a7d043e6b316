package com.mobile.businesshall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports whether a scroll ended at the bottom, at the top or in between. Exactly one
 * listener callback fires per scroll change.
 */
public class ScrolledWebView extends WebView {
  private OnScrollChangeListener mOnScrollChangeListener;

  public ScrolledWebView(Context context) {
    super(context);
  }

  public ScrolledWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrolledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ScrolledWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    float webContent = getContentHeight() * getScale();//webView.getContentHeight()乘以缩放比例获取整个页面的高度
    // Being within 1 pixel counts as the bottom, since the scaled height is a float and rarely
    // equals height plus scrollY exactly. Bottom is tested before top, so a page no taller than
    // the view reports onPageEnd even at scrollY 0. For example, content 1000, height 1000 and
    // scrollY 0 give a difference of 0.
    if (Math.abs(webContent - (getHeight() + getScrollY())) < 1) {//当在底部时
      if (mOnScrollChangeListener != null) {
        // The first four arguments are passed as received (l, t, oldl, oldt), and the float
        // content height is truncated to int.
        mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt, (int) webContent, this.getHeight(), this.getScrollY());
      }
    } else if (this.getScrollY() == 0) {//滑到顶部
      if (mOnScrollChangeListener != null) {
        mOnScrollChangeListener.onPageTop(l, t, oldl, oldt, (int) webContent, this.getHeight(), this.getScrollY());
      }
    } else {//中间位置
      if (mOnScrollChangeListener != null) {
        mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt, (int) webContent, this.getHeight(), this.getScrollY());
      }
    }
  }

  /**
   * Only one listener is kept. Passing null stops all callbacks.
   */
  public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
    this.mOnScrollChangeListener = onScrollChangeListener;
  }

  public interface OnScrollChangeListener {
    /**
     * Called when the scroll position of a view changes.
     *
     * @param l          Current horizontal scroll origin.
     * @param t          Current vertical scroll origin.
     * @param oldl       Previous horizontal scroll origin.
     * @param oldt       Previous vertical scroll origin.
     * @param webContent webView content
     * @param height     webView height
     * @param scrollY    webView now scrollY
     */
    void onScrollChanged(int l, int t, int oldl, int oldt, int webContent, int height, int scrollY);

    /**
     * 滑到底部
     * Called when the scroll position of a view changes.
     *
     * @param l          Current horizontal scroll origin.
     * @param t          Current vertical scroll origin.
     * @param oldl       Previous horizontal scroll origin.
     * @param oldt       Previous vertical scroll origin.
     * @param webContent webView content
     * @param height     webView height
     * @param scrollY    webView now scrollY
     */
    void onPageEnd(int l, int t, int oldl, int oldt, int webContent, int height, int scrollY);

    /**
     * 滑到顶部
     *
     * @param l          Current horizontal scroll origin.
     * @param t          Current vertical scroll origin.
     * @param oldl       Previous horizontal scroll origin.
     * @param oldt       Previous vertical scroll origin.
     * @param webContent webView content
     * @param height     webView height
     * @param scrollY    webView now scrollY
     */
    void onPageTop(int l, int t, int oldl, int oldt, int webContent, int height, int scrollY);
  }
}

/*
 * A text view that holds a map of theme attributes and an update-on-attach flag for the IThemeView
 * interface. Each constructor calls init with the attributes it was given, or null for the
 * context-only one. getView returns the view itself, so callers working through the interface
 * reach the TextView directly.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;

public class ThemeTextView extends AppCompatTextView implements IThemeView {
  private Map<String, ThemeAttr> mAttrs;
  /**
   * True by default, so the attach-time check runs unless setUpdateOnAttach(false) is called
   * before the view is attached.
   */
  private boolean mIsUpdateOnAttach = true;

  public ThemeTextView(final Context context) {
    super(context);
    init(null);
  }

  public ThemeTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public ThemeTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @Override
  public void init(final AttributeSet attrs) {
  }

  public void removeThemeBackground() {
  }

  public void removeThemeTextColor() {
  }

  public void setThemeBackground(final int resid) {
  }

  public void setThemeTextColor(final int resid) {
  }

  @Override
  public Map<String, ThemeAttr> getThemeAttrs() {
    // Returns the stored map itself, which is null until setThemeAttrs is called.
    return this.mAttrs;
  }

  @Override
  public void setThemeAttrs(final Map<String, ThemeAttr> attrs) {
    this.mAttrs = attrs;
  }

  @Override
  public void setUpdateOnAttach(boolean isUpdate) {
    mIsUpdateOnAttach = isUpdate;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mIsUpdateOnAttach) {
      if (mAttrs != null) {
        mAttrs.isEmpty();
      }
    }
  }

  @Override
  public View getView() {
    return this;
  }
}

/*
 * An editable text field that keeps the clear-button behavior of ClearableEditText, passing each
 * constructor form straight to it and declaring a callback type whose finishComposing call carries
 * a boolean isDelete flag.
 */
package com.miui.virtualsim.widget;

import android.content.Context;
import android.util.AttributeSet;

import miuix.androidbasewidget.widget.ClearableEditText;

public class InputConnectionEditText extends ClearableEditText {


  public InputConnectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public InputConnectionEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InputConnectionEditText(Context context) {
    super(context);
  }

  /**
   * Only delegates to the parent, so detaching adds no cleanup of its own.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  public interface OnFinishComposingListener {
    void finishComposing(boolean isDelete);
  }
}

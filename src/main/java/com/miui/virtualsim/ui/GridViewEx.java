/*
 * A GridView whose measuring ignores the height limit from its parent, so its measured height
 * grows with its rows.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewEx extends GridView {

  public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GridViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridViewEx(Context context) {
    super(context);
  }

  // Measures with an unbounded AT_MOST height so that all rows are laid out.
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits
    // hold the mode.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        MeasureSpec.AT_MOST));
  }
}

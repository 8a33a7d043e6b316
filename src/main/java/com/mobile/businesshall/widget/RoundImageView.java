/*
 * Clips an ImageView's drawing to a rounded rectangle. onLayout stores the current size in width
 * and height, and onDraw uses those stored values to build the clip path before the image is
 * drawn. The corner radius is mRadius, 24 pixels by default.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能：带圆角的ImageView
 **/
public class RoundImageView extends ImageView {
  public float mRadius = 24f;

  float width, height;

  public RoundImageView(Context context) {
    this(context, 24);
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RoundImageView(Context context, int r) {
    this(context, null);
    mRadius = r;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    width = getWidth();
    height = getHeight();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Clipping is skipped unless both sides exceed the radius, for example before the first
    // layout, when both are 0.
    if (width > mRadius && height > mRadius) {
      // Example: a 40 x 100 view with radius 24 uses r = min(24, 20) = 20, so the short sides
      // become half circles.
      float r = Math.min(mRadius, Math.min(width, height) / 2f);
      Path path = new Path();
      // Each corner is a quadratic curve whose control point is the corner itself.
      path.moveTo(r, 0);
      path.lineTo(width - r, 0);
      path.quadTo(width, 0, width, r);
      path.lineTo(width, height - r);
      path.quadTo(width, height, width - r, height);
      path.lineTo(r, height);
      path.quadTo(0, height, 0, height - r);
      path.lineTo(0, r);
      path.quadTo(0, 0, r, 0);
      canvas.clipPath(path);
    }
    super.onDraw(canvas);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }
}

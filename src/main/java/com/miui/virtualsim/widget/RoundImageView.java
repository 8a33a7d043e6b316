/*
 * An image view that clips its content to a rounded rectangle and can shrink it toward the bottom.
 * The radius comes from the view attribute, a default dimension or a constructor argument.
 * onLayout caches the size that onDraw uses to scale, move and clip, so no clipping happens before
 * the first layout. On detach the image is cleared along with the old drawable's callback.
 */
package com.miui.virtualsim.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.miui.virtualsim.R;

public class RoundImageView extends AppCompatImageView {
  /**
   * Starts at the default dimension; the constructors then overwrite it.
   */
  public float mRadius =
      getResources().getDimension(R.dimen.main_banner_radius);
  /**
   * Stay 0 until onLayout runs, so the clip condition in onDraw fails before then.
   */
  float width, height;
  float offsetPercent = 0.00f;

  public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Below API 18, clipPath does not work with hardware acceleration, so these versions draw in
    // software.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
    mRadius = a.getDimension(0, getResources().getDimension(R.dimen.main_banner_radius));
    a.recycle();
  }

  public RoundImageView(Context context) {
    // The value 24 is stored as raw pixels, with no density conversion.
    this(context, 24);
  }

  public RoundImageView(Context context, int viewRadius) {
    this(context, null);
    mRadius = viewRadius;
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    width = this.getWidth();
    height = this.getHeight();
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.scale(1 - offsetPercent, 1 - offsetPercent);
    // Translation is applied in scaled units. With p=0.1, w=100, h=200, content 90x180 lands at
    // (4.5,18): nearly centered across and pushed down.
    canvas.translate(width * offsetPercent / 2f, height * offsetPercent);

    // clip the content to a rounded rectangle
    if (width > mRadius && height > mRadius) {
      Path clipPath = new Path();
      float w = width;
      float h = height;
      // Keeps opposite corners from overlapping: w=100, h=40, mRadius=30 gives r=20.
      float r = Math.min(mRadius, Math.min(w, h) / 2f);
      clipPath.moveTo(r, 0);
      clipPath.lineTo(w - r, 0);
      clipPath.quadTo(w, 0, w, r);
      clipPath.lineTo(w, h - r);
      clipPath.quadTo(w, h, w - r, h);
      clipPath.lineTo(r, h);
      clipPath.quadTo(0, h, 0, h - r);
      clipPath.lineTo(0, r);
      clipPath.quadTo(0, 0, r, 0);
      canvas.clipPath(clipPath);
    }
    super.onDraw(canvas);
    // Undoes the scale, translation and clip so later drawing is unaffected.
    canvas.restore();
  }

  /**
   * Does not invalidate, so the new offset shows only on the next redraw.
   */
  public void setoffsetPercent(float percent) {
    offsetPercent = percent;
  }

  @Override protected void onDetachedFromWindow() {

    // detach the drawable before leaving the window
    final Drawable drawable = getDrawable();
    // The drawable is captured first because this call replaces it.
    setImageBitmap(null);
    if (drawable != null) {
      drawable.setCallback(null);
    }
    super.onDetachedFromWindow();
  }

  public void setmRadius(float mRadius) {
    this.mRadius = mRadius;
    invalidate();
  }
}

/*
 * Static helpers for Android views. The setters for visibility, enabled state, selection and
 * colours do nothing for null and return true only when they change something. The add and remove
 * helpers share one path: they return quietly on null arguments, then call doBeforeTouchView,
 * which throws a RuntimeException off the main thread. The add helpers also detach the child from
 * its current parent first, so a view can be moved without ViewGroup.addView failing. Other
 * helpers measure views, map bounds between views, widen touch areas and add a press effect.
 */
package com.mobile.businesshall.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.Locale;

/**
 * 功能：View 基本操作工具类
 * 包括设置View是否可见，是否可用，文字颜色和hit颜色等基本操作
 **/
public final class ViewUtils {
  /**
   * The value is compared with Locale.getLanguage(), so zh_CN and zh_TW both count as Chinese.
   */
  public static final String CHINESE_LOCALE = "zh";

  //-------------------- measure view -----------------------
  public static boolean measureView(View view) {
    if (view == null) {
      return false;
    }
    if (view.getVisibility() == View.GONE) {
      return false;
    }
    ViewGroup.LayoutParams params = view.getLayoutParams();
    int width = 0;
    // When params are null, MATCH_PARENT or WRAP_CONTENT, the spec stays 0, which means
    // UNSPECIFIED with size 0, so the view picks its own size.
    if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      width |= View.MeasureSpec.EXACTLY;
      // A fixed size becomes an EXACTLY spec; for example, width 120 gives the same value as
      // makeMeasureSpec(120, EXACTLY).
      width |= params.width;
    }
    int height = 0;
    if (params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
      height |= View.MeasureSpec.EXACTLY;
      height |= params.height;
    }
    // Returns true after measuring; null and GONE views return false without being measured.
    view.measure(width, height);
    return true;
  }

  // -------------------- Direction ---------------------
  public static boolean isLayoutRtl(View view) {
    return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  public static boolean isLayoutRtl() {
    // Uses the default locale rather than a view's resolved direction, so the result can differ
    // from isLayoutRtl(View) for a view that sets its own direction.
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }

  public static boolean isChineseLocale() {
    return Locale.getDefault().getLanguage().equals(CHINESE_LOCALE);
  }

  public static boolean isLayoutRtlInstant() {
    return isLayoutRtl();
  }

  // -------------------- visibility ------------------

  public static boolean setVisibility(View view, int visibility) {
    if (view == null) {
      return false;
    }
    // Returns false when the view already has this value, so callers can tell whether anything
    // changed.
    if (view.getVisibility() == visibility) {
      return false;
    }
    view.setVisibility(visibility);
    return true;
  }

  public static boolean setVisibility(int visibility, View ...views) {
    // Starts at true and ANDs each result, so it is true only if every view changed. A null or
    // unchanged view makes it false, but the remaining views are still updated, and an empty array
    // gives true.
    boolean updated = true;
    for (View v : views) {
      updated &= setVisibility(v, visibility);
    }
    return updated;
  }

  // -------------------- enabled --------------------

  public static boolean setEnabled(View view, boolean enabled) {
    if (view == null) {
      return false;
    }
    if (view.isEnabled() == enabled) {
      return false;
    }
    view.setEnabled(enabled);
    return true;
  }

  public static boolean setEnabled(boolean enabled, View ...views) {
    // Same rule as the visibility version: the result is true only if every view's enabled state
    // changed.
    boolean updated = true;
    for (View v : views) {
      updated &= setEnabled(v, enabled);
    }
    return updated;
  }

  // -------------------- selected ------------------

  public static boolean setSelected(View view, boolean selected) {
    if (view == null) {
      return false;
    }
    if (view.isSelected() == selected) {
      return false;
    }
    view.setSelected(selected);
    return true;
  }

  // ----------------- hint color ---------------------

  public static boolean setTextHintColor(TextView textView, int color) {
    if (textView == null) {
      return false;
    }
    // A single-colour list, so the hint has the same colour in every state.
    ColorStateList list = ColorStateList.valueOf(color);
    if (textView.getHintTextColors() == list) {
      return false;
    }
    textView.setHintTextColor(list);
    return true;
  }

  // -------------------- text color -------------------

  public static boolean setTextColor(TextView textView, int color) {
    if (textView == null) {
      return false;
    }
    ColorStateList list = ColorStateList.valueOf(color);
    if (textView.getTextColors() == list) {
      return false;
    }
    textView.setTextColor(list);
    return true;
  }

  //-------------------- view visibility -------------------

  public static boolean isViewVisible(View view) {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  //-------------------- resource about ------------------

  public static int getResIdByArray(Resources res, int resId, int index) {
    TypedArray array = null;
    try {
      array = res.obtainTypedArray(resId);
      // Gives -1 when the entry at index is not a resource; the array is recycled in finally even
      // if the lookup throws.
      return array.getResourceId(index, -1);
    } finally {
      if (array != null) {
        array.recycle();
      }
    }
  }

  // -------------------- add view --------------------------

  public static void addViewToParent(ViewGroup parent, View child) {
    // Index -1 appends the child after the existing children.
    addViewToParent(parent, child, -1);
  }

  public static void addViewToParent(ViewGroup parent, View child, ViewGroup.LayoutParams layoutParams) {
    addViewToParent(parent, child, -1, layoutParams);
  }

  public static void addViewToParent(ViewGroup parent, View child, int index) {
    addViewToParent(parent, child, index, null);
  }

  public static void addViewToParent(ViewGroup parent, View child, int index, ViewGroup.LayoutParams layoutParams) {
    if (parent == null ) {
      return;
    }
    if (child == null) {
      return;
    }

    doBeforeTouchView();

    // The child is detached first, because ViewGroup.addView throws if it still has a parent; this
    // also lets an existing child move to a new parent or index.
    removeFromParent(child);

    if (layoutParams == null) {
      // With no params given, the child keeps its own layout params, or gets the parent's defaults
      // if it has none.
      parent.addView(child, index);
    } else {
      parent.addView(child, index, layoutParams);
    }
  }

  // -------------------- remove from parent --------------------

  public static void removeFromParent(View child) {
    if (child == null) {
      return;
    }

    ViewParent parent = child.getParent();
    // A child with no parent, or with a parent that is not a ViewGroup, is left as it is.
    if (parent instanceof ViewGroup) {
      removeView((ViewGroup) parent, child);
    }
  }

  // ---------------- get bounds info -----------------------

  // get global rect in screen coordinates
  public static Rect getGlobalVisibleRect(View child) {
    Rect rect = new Rect();
    if (child != null) {
      // For a null child the rect stays all zero.
      child.getGlobalVisibleRect(rect);
    }
    return rect;
  }

  // get child rect's coordinates in target view
  public static Rect getBoundsInTargetView(View child, View target) {
    Rect rect = new Rect();
    if (child != null && target != null) {
      int[] childLocation = new int[2];
      child.getLocationOnScreen(childLocation);

      int[] targetLocation = new int[2];
      target.getLocationOnScreen(targetLocation);

      // Example: a child at screen (150, 400) and a target at (100, 300) give a rect starting at
      // (50, 100) with the child's full size, not clipped.
      int left = childLocation[0] - targetLocation[0];
      int top = childLocation[1] - targetLocation[1];

      rect.set(left , top, left + child.getWidth(), top + child.getHeight());
    }
    return rect;
  }

  //--------------------------- drawable ------------------------------------

  public static void setDrawableBounds(Drawable drawable, Rect bounds) {
    if (drawable == null || bounds == null) {
      return;
    }
    drawable.setBounds(bounds);
  }

  public static void setDrawableBounds(Drawable drawable, View view) {
    if (drawable == null || view == null) {
      return;
    }
    // Uses the view's position within its parent, so the drawable lines up when drawn on the
    // parent's canvas.
    drawable.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
  }

  //---------------- touch expand --------------

  // margin value is expand value
  public static void expandTouchArea(final View child, final int margin) {
    // The child must already have a View parent, since the cast and post use it directly.
    final View parent = (View) child.getParent();
    // Posted so the hit rect is read after pending layout. Example: margin 10 on a hit rect of (0,
    // 0, 40, 40) gives (-10, -10, 50, 50). A parent holds one TouchDelegate, so a later call for
    // another child replaces this one.
    parent.post(new Runnable() {
      @Override
      public void run() {
        Rect rect = new Rect();
        child.getHitRect(rect);
        rect.top -= margin;
        rect.bottom += margin;
        rect.left -= margin;
        rect.right += margin;
        parent.setTouchDelegate(new TouchDelegate(rect, child));
      }
    });
  }

  // -------------------- Add or remove or get view --------------------

  public static void addView(ViewGroup parent, View child) {
    addView(parent, child, -1);
  }

  public static void addView(ViewGroup parent, View child, int index) {
    if (parent == null || child == null) {
      return;
    }

    doBeforeTouchView();

    removeFromParent(child);

    parent.addView(child, index);
  }

  public static void addView(ViewGroup parent, View child, int width, int height) {
    if (parent == null || child == null) {
      return;
    }

    doBeforeTouchView();

    removeFromParent(child);

    // Passing width and height makes the parent build its default layout params with those sizes.
    parent.addView(child, width, height);
  }

  public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams layoutParams) {
    addView(parent, child, -1, layoutParams);
  }

  public static void addView(ViewGroup parent, View child, int index, ViewGroup.LayoutParams layoutParams) {
    if (parent == null) {
      return;
    }
    if (child == null) {
      return;
    }
    // Unlike addViewToParent, null layout params make this return without adding anything.
    if (layoutParams == null) {
      return;
    }

    doBeforeTouchView();

    removeFromParent(child);

    parent.addView(child, index, layoutParams);
  }

  public static void removeView(ViewGroup parent, View child) {
    if (parent == null) {
      return;
    }
    if (child == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeView(child);
  }

  public static void removeViews(ViewGroup parent, int start, int count) {
    if (parent == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeViews(start, count);
  }

  public static void removeViewAt(ViewGroup parent, int index) {
    if (parent == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeViewAt(index);
  }

  public static void removeViewInLayout(ViewGroup parent, View child) {
    if (parent == null || child == null) {
      return;
    }

    doBeforeTouchView();

    // The InLayout variants remove children without requesting a new layout, for use inside a
    // layout pass.
    parent.removeViewInLayout(child);
  }

  public static void removeViewsInLayout(ViewGroup parent, int start, int count) {
    if (parent == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeViewsInLayout(start, count);
  }

  public static void removeAllViews(ViewGroup parent) {
    if (parent == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeAllViews();
  }

  public static void removeAllViewsInLayout(ViewGroup parent) {
    if (parent == null) {
      return;
    }

    doBeforeTouchView();

    parent.removeAllViewsInLayout();
  }

  public static void updateViewLayout(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
    if (parent == null) {
      return;
    }
    if (child == null) {
      return;
    }
    if (params == null) {
      return;
    }

    doBeforeTouchView();
    parent.updateViewLayout(child, params);
  }

  /**
   * Runs before every helper here that adds, removes or re-lays-out a child.
   */
  private static void doBeforeTouchView() {
    checkMainThread();
  }

  private static void checkMainThread() {
    if (!isMainThread()) {
      throw new RuntimeException("MiBrowser/Common/src/miui/browser/util/ViewUtils.java: Only the original thread that created a view hierarchy can touch its views.");
    }
  }

  private static boolean isMainThread() {
    // A thread without a Looper gets null here, so it also fails the check.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Example: a 200 px wide view shrinks to 190 px while pressed.
   */
  private static final float TOUCH_SCALE = 0.95f;

  /**
   * Press feedback for a clickable view: it shrinks a little while pressed and springs back when
   * the touch ends or is cancelled. The touch listener only watches, so clicks still reach the
   * view. It replaces a touch listener set before.
   */
  public static void applyTouchEffect(View view) {
    if (view == null) {
      return;
    }
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index bits, so events from a second finger still
        // match these cases.
        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_DOWN:
            // Scaling happens around the view's pivot, which is its centre unless a pivot was set.
            v.animate().scaleX(TOUCH_SCALE).scaleY(TOUCH_SCALE).setDuration(100).start();
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            break;
          default:
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // still run.
        return false;
      }
    });
  }
}

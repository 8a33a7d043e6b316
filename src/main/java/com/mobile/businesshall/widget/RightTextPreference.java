/*
 * Shows a string from a provider at the right edge of a preference row. A MyTextProvider set
 * through setMyTextProvider supplies both the text and its colour, and getText and getTextColor
 * ask it again on each call. On bind, onBindViewHolder creates a right-aligned TextView once,
 * inside the row's second child when that child is a RelativeLayout. On every bind it fills that
 * view, or hides it when the text is empty. Without a provider the text is "" and the colour is
 * black.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.lang.reflect.Method;

import miuix.preference.R;
import miuix.preference.TextPreference;

public class RightTextPreference extends TextPreference {
  private static final String PREF_TEXT_ZOOM_SIZE_KEY = "pref_text_zoom_size";
  private MyTextProvider mTextProvider;

  public RightTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RightTextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RightTextPreference(Context context) {
    super(context);
  }

  /**
   * Calling notifyChanged makes the row rebind, so the new provider's text shows without further
   * calls.
   */
  public final void setMyTextProvider(final MyTextProvider provider) {
    mTextProvider = provider;
    notifyChanged();
  }

  public final MyTextProvider getMyTextProvider() {
    return mTextProvider;
  }

  @Override
  public CharSequence getText() {
    // With no provider this returns "", which makes onBindViewHolder hide the right view.
    return getMyTextProvider() != null ? getMyTextProvider().provideText(this) : "";
  }

  public int getTextColor() {
    // Black is used only when no provider is set.
    return getMyTextProvider() != null ? getMyTextProvider().getTextColor(this) : Color.BLACK;
  }

  @Override
  public void notifyChanged() {
    super.notifyChanged();
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    View itemView = holder.itemView;
    TextView title = itemView.findViewById(android.R.id.title);
    if (title != null) {
      title.getLayoutParams();
    }
    // The id check stops a second view being added when a recycled row is bound again. The view is
    // only created when a provider exists and child 1 of the row is a RelativeLayout; otherwise
    // nothing is shown on the right.
    if (itemView.findViewById(R.id.text_right) == null) {
      if (getMyTextProvider() != null) {
        View v = ((ViewGroup) holder.itemView).getChildAt(1);
        if (v instanceof RelativeLayout) {
          // Add the right-aligned text view to the title container on first bind
          TextView textViewRight = new TextView(getContext());
          textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
          textViewRight.setId(R.id.text_right);
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          lp.addRule(RelativeLayout.CENTER_VERTICAL);
          // ViewUtils.addView throws off the main thread and detaches the view from any parent
          // before adding it.
          ViewUtils.addView((ViewGroup) v, textViewRight, lp);
        }
      }
    }

    TextView textviewRight = itemView.findViewById(R.id.text_right);
    if (textviewRight != null) {
      textviewRight.setText(getText());
      int color = getTextColor();
      textviewRight.setTextColor(color);
      CharSequence val = getText();
      // Null or empty text sets GONE, so the view takes no space in the row.
      if (!TextUtils.isEmpty(val)) {
        textviewRight.setText(val);
        textviewRight.setVisibility(View.VISIBLE);
      } else {
        textviewRight.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reads the current font scale by reflection. Any failure along the way, such as the class or a
   * method not being found, leaves the default 1.0f.
   */
  public static float calculateSystemFontSize() {

    float fontScale = 1.0f;
    try {
      // Read the current configuration through the hidden ActivityManagerNative API
      Configuration config = new Configuration();
      Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
      Method method_getDefault = clazz.getMethod("getDefault");
      Object mIActivityManager = method_getDefault.invoke(clazz);
      Method method_getConfiguration = mIActivityManager.getClass().getMethod("getConfiguration");
      config.updateFrom((Configuration) method_getConfiguration.invoke(mIActivityManager));
      fontScale = config.fontScale;
    } catch (Exception e) {
    }
    return fontScale;
  }

  /**
   * The interface is generic on the preference type, and RightTextPreference passes itself to both
   * methods.
   */
  public interface MyTextProvider<T extends Preference> {
    CharSequence provideText(T preference);

    int getTextColor(T preference);
  }
}

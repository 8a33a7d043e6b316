/*
 * A preference whose row has a transparent background. Unless the XML sets bh_customPadding to
 * true, the row also gets the standard miuix start and end item padding. init reads both padding
 * dimensions and the flag once, at construction; onBindViewHolder applies them on every bind.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import miuix.preference.R;

public class TransparentPreference extends Preference {

  private int mPaddingStart = 0;
  private int mPaddingEnd = 0;
  private boolean mCustomPadding = false;

  public TransparentPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  public TransparentPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TransparentPreference(Context context) {
    this(context, null);
  }

  private void init(AttributeSet attrs, int defStyle) {
    mPaddingStart = getContext().getResources().getDimensionPixelOffset(
        R.dimen.miuix_preference_item_padding_start);
    mPaddingEnd = getContext().getResources().getDimensionPixelOffset(
        R.dimen.miuix_preference_item_padding_end);

    if (attrs != null) {
      // The flag is found by scanning the raw attributes for the bh_customPadding resource id, so
      // only a value written on the tag itself counts. Boolean.parseBoolean turns anything other
      // than "true" (any case) into false.
      final int N = attrs.getAttributeCount();
      for (int i = 0; i < N; i++) {
        if (attrs.getAttributeNameResource(i) == com.mobile.businesshall.R.attr.bh_customPadding) {
          mCustomPadding = Boolean.parseBoolean(attrs.getAttributeValue(i));
        }
      }
    }
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    View v = holder.itemView;

    if (!mCustomPadding) {
      // Top and bottom padding are forced to 0.
      v.setPadding(mPaddingStart, 0, mPaddingEnd, 0);
    }
    // The transparent colour is set on every bind, so a reused row view also loses any earlier
    // background.
    v.setBackgroundColor(Color.TRANSPARENT);
  }
}

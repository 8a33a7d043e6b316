// Stand-in for the ROM's com.miui.preference.TipPreference (never published): a preference row with
// a red dot at its end that tells the user something new is there (e.g. an update).
package com.miui.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Marks the row with a red dot in its widget frame, made once and found again by tag on later
 * binds; showing the dot also unhides the frame.
 */
public class TipPreference extends Preference {
    private static final Object TIP_TAG = new Object();

    private boolean tipVisible;

    public TipPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipVisible(boolean visible) {
        tipVisible = visible;
        notifyChanged();
    }

    public void setShowTip(boolean show) {
        setTipVisible(show);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        View tip = frame.findViewWithTag(TIP_TAG);
        if (tip == null) {
            int size = Math.round(8 * getContext().getResources().getDisplayMetrics().density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            tip = new View(getContext());
            tip.setTag(TIP_TAG);
            tip.setBackground(dot);
            frame.addView(tip, new ViewGroup.LayoutParams(size, size));
        }
        tip.setVisibility(tipVisible ? View.VISIBLE : View.GONE);
        if (tipVisible) {
            frame.setVisibility(View.VISIBLE);
        }
    }
}

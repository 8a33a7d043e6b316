/*
 * A toolbar row that shows a name, an optional summary, a sliding switch and a progress bar. Name
 * and summary are read from the MainToolbarItemView attributes. The constructor inflates the
 * layout, hides an empty summary and creates the switch in code. A tap anywhere on the row flips
 * the switch. Callers drive the switch through setSlidingButton or getSlidingButton, show the
 * progress bar while work runs, and dim the row with setEnable.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.slidingwidget.widget.SlidingButton;

public class SlideButtonToolbarItemView extends RelativeLayout {
    private TextView mNameView;
    /**
     * Kept separately so getName returns the last name set, from the attributes or from setName,
     * without reading the view.
     */
    private String mNameText;
    private SlidingButton mSlidingButton;
    private TextView mSummaryView;
    private ProgressBar mProgressBar;

    public SlideButtonToolbarItemView(Context context) {
        this(context, null);
    }

    public SlideButtonToolbarItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlideButtonToolbarItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The name and the summary are read; the array is recycled before inflation because
        // nothing more is read from it.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MainToolbarItemView);
        // getString gives null when the attribute is absent, and the name view then shows empty
        // text.
        mNameText = typedArray.getString(R.styleable.MainToolbarItemView_item_name);
        String summary = typedArray.getString(R.styleable.MainToolbarItemView_item_desc);
        typedArray.recycle();
        inflate(context, R.layout.view_slidingbutton_toolbar_item, this);
        mNameView = findViewById(R.id.name);
        mSummaryView = findViewById(R.id.summary);
        // A missing or empty summary attribute removes the summary view from the layout, so the
        // name row takes no extra height.
        if (TextUtils.isEmpty(summary)) {
            mSummaryView.setVisibility(GONE);
        } else {
            mSummaryView.setText(summary);
        }
        // The switch is created in code and added to slideView at wrap-content size, and centred
        // vertically.
        mSlidingButton = new SlidingButton(context);
        LinearLayout slideView = findViewById(R.id.slideView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mSlidingButton.setLayoutParams(params);
        slideView.addView(mSlidingButton);
        mNameView.setText(mNameText);
        mProgressBar = findViewById(R.id.progress);
        // Taps on the row toggle the switch. Because setEnable also disables the row, taps stop
        // toggling it while disabled.
        setOnClickListener(view -> mSlidingButton.setChecked(!mSlidingButton.isChecked()));
    }

    public String getName() {
        return mNameText;
    }

    public void setName(String name) {
        mNameView.setText(name);
        mNameText = name;
    }

    public void setSlidingButton(boolean isChecked) {
        mSlidingButton.setChecked(isChecked);
    }

    public SlidingButton getSlidingButton() {
        return mSlidingButton;
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Enables or disables the row and the switch together, and sets the name to alpha 0.8 when
     * enabled or 0.3 when disabled.
     */
    public void setEnable(boolean enabled) {
        setEnabled(enabled);
        mSlidingButton.setEnabled(enabled);
        mNameView.setAlpha(enabled ? 0.8F : 0.3F);
    }

    /**
     * The view is shown first and hidden again for null or empty text. For example, "" leaves it
     * GONE and "On" leaves it visible.
     */
    public void setSummaryText(String summary) {
        mSummaryView.setVisibility(VISIBLE);
        mSummaryView.setText(summary);
        if (TextUtils.isEmpty(summary)) {
            mSummaryView.setVisibility(GONE);
        }
    }
}

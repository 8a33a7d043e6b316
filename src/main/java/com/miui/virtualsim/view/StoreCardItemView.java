/*
 * A card row that inflates view_store_card into itself and gives callers setters for a title, a
 * subtitle and one action button. Each constructor runs initView to bind the three child views.
 * Every setter then passes its value straight to those views, so the card keeps no state of its
 * own beyond the three references.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

public class StoreCardItemView extends LinearLayout {
    private TextView subtitleView;
    private TextView titleView;
    private Button button;

    public StoreCardItemView(Context context) {
        super(context);
        initView(context);
    }

    public StoreCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StoreCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this view itself, so the three fields below are filled only by the
     * constructors that call this. Every setter dereferences them.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_store_card, this);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.title_value);
        button = findViewById(R.id.btn_active);
    }

    /**
     * Sets both lines from plain strings in one call; the single-line setters below take Spanned
     * text instead, so styled spans are kept.
     */
    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public void setTitle(Spanned title) {
        titleView.setText(title);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it through
     * unchanged.
     */
    public void setTitleVisible(int visible) {
        titleView.setVisibility(visible);
    }

    public void setSubtitle(Spanned subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleSize(float size) {
        subtitleView.setTextSize(size);
    }

    public void setSubtitleVisible(int visible) {
        subtitleView.setVisibility(visible);
    }

    public void setButtonVisiable(int visible) {
        button.setVisibility(visible);
    }

    public void setButtonEnable(boolean enable) {
        button.setEnabled(enable);
    }

    /**
     * resId is a drawable resource that replaces the button's whole background.
     */
    public void setButtonDrawable(int resId) {
        button.setBackgroundResource(resId);
    }

    public void setButtonTextColor(int color) {
        button.setTextColor(color);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * Only taps on the button reach this listener; the rest of the card is not made clickable
     * here.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}

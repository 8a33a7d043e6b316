/*
 * A list row built from an inflated layout that shows a title, an optional summary, an optional
 * coloured tag badge, a tip icon, a right-hand value text, a right arrow, an icon and an action
 * button. The three-argument constructor reads the styled attributes, inflates the layout into
 * this view, looks up each child and applies the attribute values. The setters can therefore only
 * be used after construction. The setters later change the content and visibility of those same
 * child views. setBution swaps the arrow for the button, and setEnabled dims most of the row.
 */
package com.mobile.businesshall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.businesshall.R;

/**
 * Click or Value ToolbarItemView
 */

public class ButtonToolbarItemView extends RelativeLayout {
    /**
     * Child views are looked up once in the constructor and reused by every setter and getter.
     */
    private TextView mTitleView, mSummaryView, mTagView, mRightTextView;
    private ImageView mRightArrow, mTipIconView, mIconView;
    private View itemLayout;
    /**
     * mTagText and mTagColor keep only the XML attribute values; setTag does not update them, so
     * the tag getters report the inflated values.
     */
    private String mTitleText, mSummaryText, mTagText, mTagColor, mValue;
    private boolean mIsShowRightArrow;
    private Button actionButon;

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and a zero
     * default style.
     */
    public ButtonToolbarItemView(Context context) {
        this(context, null);
    }

    public ButtonToolbarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonToolbarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The row reads the MainToolbarItemView styleable, and the arrow flag defaults to false.
        // The array is recycled before inflation because nothing reads it afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainToolbarItemView);
        mTitleText = typedArray.getString(R.styleable.MainToolbarItemView_item_name);
        mSummaryText = typedArray.getString(R.styleable.MainToolbarItemView_item_desc);
        mIsShowRightArrow = typedArray.getBoolean(R.styleable.MainToolbarItemView_item_is_show_arrow, false);
        mTagText = typedArray.getString(R.styleable.MainToolbarItemView_tag_text);
        mTagColor = typedArray.getString(R.styleable.MainToolbarItemView_tag_color);
        typedArray.recycle();
        // The layout is attached to this view, so every findViewById call below depends on this
        // inflation running first.
        inflate(context, R.layout.bh_view_button_toolbar_item, this);
        mTitleView = (TextView) this.findViewById(R.id.title);
        actionButon = (Button) this.findViewById(R.id.action_buton);
        mTitleView.setText(mTitleText);
        itemLayout = this.findViewById(R.id.item_layout);
        mSummaryView = (TextView) this.findViewById(R.id.summary);
        // A null or empty summary removes the summary line with GONE, so it takes no space.
        if (TextUtils.isEmpty(mSummaryText)) {
            mSummaryView.setVisibility(GONE);
        } else {
            mSummaryView.setText(mSummaryText);
        }
        mTagView = (TextView) this.findViewById(R.id.tag);
        // The badge appears only when both text and colour are present. Color.parseColor takes
        // strings such as "#FF0000" and throws IllegalArgumentException for anything it cannot
        // parse.
        if (TextUtils.isEmpty(mTagText) || TextUtils.isEmpty(mTagColor)) {
            mTagView.setVisibility(GONE);
        } else {
            mTagView.setVisibility(VISIBLE);
            mTagView.setText(mTagText);
            // The cast requires the tag background in the layout to be a GradientDrawable, whose
            // fill is then recoloured.
            GradientDrawable gd = (GradientDrawable) mTagView.getBackground();
            int color = Color.parseColor(mTagColor);
            gd.setColor(color);
        }
        mTipIconView = (ImageView) this.findViewById(R.id.tip_icon);
        mRightTextView = (TextView) this.findViewById(R.id.value_right);
        mRightTextView.setText(mValue);
        mRightArrow = (ImageView) this.findViewById(R.id.arrow_right);
        // The arrow is only ever switched on here; when the flag is false, the visibility set in
        // the layout stays.
        if (mIsShowRightArrow) {
            mRightArrow.setVisibility(VISIBLE);
        }
        mIconView = (ImageView) this.findViewById(R.id.area_icon);
    }

    /**
     * Set mTitleView text
     */
    public void setTitleViewText(String textStr) {
        mTitleView.setText(textStr);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setSummaryText(String summeryText) {
        // The summary is made visible first and then hidden again if the text is null or empty, so
        // either case leaves it GONE.
        this.mSummaryView.setVisibility(View.VISIBLE);
        this.mSummaryView.setText(summeryText);
        if (TextUtils.isEmpty(summeryText)) {
            this.mSummaryView.setVisibility(View.GONE);
        }
    }

    public TextView getSummaryText() {
        return mSummaryView;
    }

    /**
     * This follows the same rule as the constructor: the tag is hidden unless both arguments are
     * non-empty, and the colour string must parse.
     */
    public void setTag(String tagText, String tagColor) {
        if (TextUtils.isEmpty(tagText) || TextUtils.isEmpty(tagColor)) {
            mTagView.setVisibility(GONE);
        } else {
            mTagView.setVisibility(VISIBLE);
            mTagView.setText(tagText);
            GradientDrawable gd = (GradientDrawable) mTagView.getBackground();
            int color = Color.parseColor(tagColor);
            gd.setColor(color);
        }
    }

    public String getTagText() {
        return mTagText;
    }

    public String getTagColor() {
        return mTagColor;
    }

    /**
     * show tipicon if needed
     */
    public void showTipIcon() {
        mTipIconView.setVisibility(View.VISIBLE);
    }

    /**
     * hide tipicon if needed
     */
    public void hideTipIcon() {
        mTipIconView.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            mTitleView.setAlpha(1.0f);
            mSummaryView.setAlpha(1.0f);
            mRightTextView.setAlpha(1.0f);
            mRightArrow.setAlpha(1.0f);
        } else {
            mTitleView.setAlpha(0.3f);
            mSummaryView.setAlpha(0.3f);
            mRightTextView.setAlpha(0.3f);
            mRightArrow.setAlpha(0.3f);
        }
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }

    public void setRightValue(String value) {
        mRightTextView.setText(value);
    }

    public ImageView getRightArrow() {
        return mRightArrow;
    }

    public void setRightArrow(Drawable drawable) {
        mRightArrow.setImageDrawable(drawable);
    }

    public void setRightImage(int sourceId) {
        mRightArrow.setImageResource(sourceId);
    }

    public void setTitleStyle(int color) {
        mTitleView.setTextColor(color);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * The arrow is hidden and the button is shown in its place. Each call replaces the button's
     * text and click listener.
     */
    public void setBution(String detailString, android.view.View.OnClickListener listener) {
        mRightArrow.setVisibility(View.GONE);
        actionButon.setVisibility(View.VISIBLE);
        actionButon.setText(detailString);
        actionButon.setOnClickListener(listener);
    }

    /**
     * This takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, and it only
     * affects the arrow.
     */
    public void setRightViewVisiblity(int visiblity) {
        mRightArrow.setVisibility(visiblity);
    }

    public View getItemLayout() {
        return itemLayout;
    }
}

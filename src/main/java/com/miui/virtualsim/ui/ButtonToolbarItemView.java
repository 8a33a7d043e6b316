/*
 * A list row view holding a title, an optional summary, a coloured tag badge, right-side value
 * text with an arrow, a tip icon, a leading icon and an optional action button, all inflated from
 * view_button_toolbar_item into this RelativeLayout. The three-argument constructor fills the row
 * from XML attributes. The public setters and getters then let callers change each part
 * afterwards, with setEnabled dimming the text parts together.
 */
package com.miui.virtualsim.ui;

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

import com.miui.virtualsim.R;

public class ButtonToolbarItemView extends RelativeLayout {
    private View itemLayout;
    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mTagView;
    private String mTagText;
    private String mTagColor;
    private TextView mRightTextView;
    private ImageView mRightArrow;
    private ImageView mTipIconView;
    private ImageView mIconView;
    private String mValue;
    private Button actionButon;

    public ButtonToolbarItemView(Context context) {
        this(context, null);
    }

    public ButtonToolbarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonToolbarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attributes are read into locals and fields, and the array is recycled before
        // inflation. The tag badge is shown only when both its text and its colour attribute are
        // present.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonToolbarItemView);
        String title = a.getString(R.styleable.ButtonToolbarItemView_toolbarTitle);
        String summary = a.getString(R.styleable.ButtonToolbarItemView_toolbarSummary);
        boolean isShowRightArrow = a.getBoolean(R.styleable.ButtonToolbarItemView_toolbarShowArrow, false);
        mTagText = a.getString(R.styleable.ButtonToolbarItemView_toolbarTagText);
        mTagColor = a.getString(R.styleable.ButtonToolbarItemView_toolbarTagColor);
        a.recycle();
        inflate(context, R.layout.view_button_toolbar_item, this);
        mTitleView = (TextView) findViewById(R.id.title);
        actionButon = (Button)findViewById(R.id.action_buton);
        mTitleView.setText(title);
        itemLayout = findViewById(R.id.item_layout);
        mSummaryView = (TextView) findViewById(R.id.summary);
        if (TextUtils.isEmpty(summary)) {
            mSummaryView.setVisibility(GONE);
        } else {
            mSummaryView.setText(summary);
        }

        mTagView = (TextView) findViewById(R.id.tag);
        if (!TextUtils.isEmpty(mTagText) && !TextUtils.isEmpty(mTagColor)) {
            mTagView.setVisibility(VISIBLE);
            mTagView.setText(mTagText);
            // The tag background must be a GradientDrawable, or the cast throws. Color.parseColor
            // accepts forms such as "#FF6600" and throws IllegalArgumentException on an
            // unparseable string.
            GradientDrawable tagViewBg = (GradientDrawable) mTagView.getBackground();
            tagViewBg.setColor(Color.parseColor(mTagColor));
        } else {
            mTagView.setVisibility(GONE);
        }

        mTipIconView = (ImageView) findViewById(R.id.tip_icon);

        mRightTextView = (TextView) findViewById(R.id.value_right);
        mRightTextView.setText(mValue);

        mRightArrow = (ImageView) findViewById(R.id.arrow_right);
        // The arrow is made visible only when the attribute is true; otherwise it keeps the
        // visibility set in the layout.
        if (isShowRightArrow) {
            mRightArrow.setVisibility(VISIBLE);
        }

        mIconView = (ImageView) findViewById(R.id.area_icon);
    }

    public void setTitleViewText(String title) {
        mTitleView.setText(title);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * The summary is shown first and hidden again for null or empty text, so clearing the summary
     * also collapses its space.
     */
    public void setSummaryText(String summary) {
        mSummaryView.setVisibility(VISIBLE);
        mSummaryView.setText(summary);

        if (TextUtils.isEmpty(summary)) {
            mSummaryView.setVisibility(GONE);
        }
    }

    public TextView getSummaryText() {
        return mSummaryView;
    }

    /**
     * This overload takes a String pair, unlike View's Object tags. The values are not stored, so
     * getTagText and getTagColor keep returning the XML attribute values.
     */
    public void setTag(String msg, String tagColor) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(tagColor)) {
            mTagView.setVisibility(VISIBLE);
            mTagView.setText(msg);
            GradientDrawable drawable = (GradientDrawable) mTagView.getBackground();
            drawable.setColor(Color.parseColor(tagColor));
        } else {
            mTagView.setVisibility(GONE);
        }
    }

    public String getTagText() {
        return mTagText;
    }

    public String getTagColor() {
        return mTagColor;
    }

    public void showTipIcon() {
        mTipIconView.setVisibility(View.VISIBLE);
    }

    public void hideTipIcon() {
        mTipIconView.setVisibility(View.GONE);
    }

    /**
     * Dims the title, summary, right text and arrow to 30% alpha when disabled and restores full
     * alpha when enabled. The tag, the icons and the button keep their alpha.
     */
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

    public void setRightImage(int ResId) {
        mRightArrow.setImageResource(ResId);
    }

    public void setTitleStyle(int style) {
        // The int is used as a text colour, not a style resource.
        mTitleView.setTextColor(style);

    }

    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * The button takes the arrow's place: the arrow is hidden and the button is shown with the
     * given text and listener.
     */
    public void setBution(String buttonName, OnClickListener listener){
        mRightArrow.setVisibility(GONE);
        actionButon.setVisibility(VISIBLE);
       actionButon.setText(buttonName);
        actionButon.setOnClickListener(listener);
    }

    /**
     * Only the arrow is affected; the action button's visibility is not changed.
     */
    public void setRightViewVisiblity(int visiblity){
        mRightArrow.setVisibility(visiblity);
    }

    public View getItemLayout() {
        return itemLayout;
    }
}

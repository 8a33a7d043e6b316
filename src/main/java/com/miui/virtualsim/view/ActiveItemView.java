/*
 * Custom LinearLayout that inflates item_active_bill and shows an icon, a title, a subtitle and a
 * pair of max/min texts, or, through setNetContent, a row of values separated by slashes. The
 * attribute-based constructors read title, subtitle and icon from ActiveItemStyle before calling
 * initView, because initView applies them to the inflated children. The setters write straight to
 * the child views that initView looks up. updateLimitColor recolors the max/min pair when the
 * remaining amount drops low.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

public class ActiveItemView extends LinearLayout {
    private TextView maxTextView;
    private TextView minTextView;
    private TextView titleView;
    private TextView subtitleView;
    private Drawable icon;
    private String title;
    private String subtitle;
    /**
     * Used by setNetContent to inflate its item views and to style its separators.
     */
    private Context context;
    private LinearLayout netLayout;
    View bottomLine;
    private RelativeLayout parentLayout;

    /**
     * Stores only the context: no layout is inflated and no child-view field is assigned in this
     * constructor.
     */
    public ActiveItemView(Context context) {
        super(context);
        this.context = context;
    }

    public ActiveItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The title, subtitle and icon come from R.styleable.ActiveItemStyle. The array is recycled
        // right after reading and must not be used afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ActiveItemStyle);
        this.title = typedArray.getString(R.styleable.ActiveItemStyle_activeTitle);
        this.subtitle = typedArray.getString(R.styleable.ActiveItemStyle_activeSubtitle);
        this.icon = typedArray.getDrawable(R.styleable.ActiveItemStyle_activeIcon);
        typedArray.recycle();
        this.context = context;
        initView(context);
    }

    /**
     * Same as the two-argument form, with defStyleAttr passed as the default style. initView takes
     * the context as a parameter, so it does not depend on the field being assigned first.
     */
    public ActiveItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ActiveItemStyle, defStyleAttr, 0);
        this.title = typedArray.getString(R.styleable.ActiveItemStyle_activeTitle);
        this.subtitle = typedArray.getString(R.styleable.ActiveItemStyle_activeSubtitle);
        this.icon = typedArray.getDrawable(R.styleable.ActiveItemStyle_activeIcon);
        typedArray.recycle();
        initView(context);
        this.context = context;
    }

    /**
     * Inflates the layout into this view and caches its children. Title, icon and subtitle are
     * applied only when present, so a missing or empty attribute leaves the layout's own text or
     * image in place.
     */
    private void initView(Context context) {
        inflate(context, R.layout.item_active_bill, this);
        ImageView imageView = (ImageView) findViewById(R.id.item_active_iv);
        this.titleView = (TextView) findViewById(R.id.title);
        this.subtitleView = (TextView) findViewById(R.id.subTitle);
        this.maxTextView = findViewById(R.id.max_text);
        this.minTextView = findViewById(R.id.min_text);
        netLayout = findViewById(R.id.ll_net);
        parentLayout = findViewById(R.id.rlParent);
        bottomLine = findViewById(R.id.bottom_line);
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
        if (this.icon != null) {
            imageView.setImageDrawable(this.icon);
        }
        if (!TextUtils.isEmpty(this.subtitle)) {
            this.subtitleView.setText(this.subtitle);
        }
        context.getResources().getString(R.string.kb);
        context.getResources().getString(R.string.minute);
        context.getResources().getString(R.string.mb);
        context.getResources().getString(R.string.hour);
    }

    /**
     * Replaces the subtitle and both amount texts together; the title is left unchanged.
     */
    public void setSubtitleMaxMin(String subtitle, String maxText, String minText) {
        this.subtitleView.setText(subtitle);
        this.maxTextView.setText(maxText);
        this.minTextView.setText(minText);
    }

    public void setAllTexts(String title, String subtitle, String maxText, String minText) {
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
        this.maxTextView.setText(maxText);
        this.minTextView.setText(minText);
    }

    /**
     * Both texts switch to the limit color when remainSize is under a fifth of totalSize, using
     * integer division. For example, totalSize = 1000 gives a threshold of 200, and any totalSize
     * under 5 gives 0. The colors are never set back here.
     */
    public void updateLimitColor(long remainSize, long totalSize) {
        if (remainSize < totalSize / 5) {
            this.maxTextView.setTextColor(getResources().getColor(R.color.active_limit_size));
            this.minTextView.setTextColor(getResources().getColor(R.color.active_limit_size));
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
    }

    public void setMaxAndMinText(String maxText, String minText) {
        this.maxTextView.setText(maxText);
        this.minTextView.setText(minText);
    }

    /**
     * A resource id of 0 leaves the current max text in place, while the min text is replaced on
     * every call.
     */
    public void setMaxTextAndMin(int maxTextResId, String minText) {
        if (maxTextResId != 0) {
            this.maxTextView.setText(maxTextResId);
        }
        this.minTextView.setText(minText);
    }

    /**
     * Only the max text's typeface changes; the min text keeps its own.
     */
    public void setMaxTextStyle(Typeface typeface) {
        this.maxTextView.setTypeface(typeface);
    }

    /**
     * Returns early on a null array. Otherwise the standard row is hidden, the net row is shown,
     * and each entry becomes an inflated view_active_iteml with the entry as max text and "G" as
     * min text. For {"3","4","5"} the row reads 3 G / 4 G / 5 G. Views are appended and never
     * removed, so a second call adds to the earlier entries. An empty array just swaps the rows
     * and shows an empty net row.
     */
    public void setNetContent(String[] netDesc) {
        if (netDesc == null) {
            return;
        }
        this.parentLayout.setVisibility(View.GONE);
        this.netLayout.setVisibility(View.VISIBLE);
        int i = 0;
        while (i < netDesc.length) {
            View itemView = View.inflate(this.context, R.layout.view_active_iteml, null);
            TextView maxText = itemView.findViewById(R.id.max_text);
            TextView minText = itemView.findViewById(R.id.min_text);
            minText.setText("G");
            maxText.setText(netDesc[i]);
            this.netLayout.addView(itemView);
            // The condition holds for every index except the last, so n entries get n - 1
            // separators.
            if (netDesc.length - 1 > i) {
                TextView textView = new TextView(this.context);
                textView.setTextColor(this.context.getResources().getColor(R.color.active_title));
                // getDimension already returns pixels, so the size is applied with the pixel unit
                // to avoid scaling it twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.active_text_max_size));
                textView.setText("/");
                this.netLayout.addView(textView);
            }
            i++;
        }
    }
}

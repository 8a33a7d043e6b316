/*
 * A tab label view that inflates a text and a red dot, with setters for the label and for the
 * dot's visibility.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

public class TabBarItem extends RelativeLayout {
    private TextView mText;
    private View mRedPointView;

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabBarItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this view, so the lookups search
        // the inflated children.
        View v = inflate(getContext(), R.layout.tab_bar_item_layout, this);
        mText = v.findViewById(R.id.tab_text);
        mRedPointView = v.findViewById(R.id.tab_red_point);
    }

    public void setText(CharSequence s) {
        mText.setText(s);
    }

    public void setRedPointShow(boolean show) {
        if (show) {
            mRedPointView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden dot takes no space in the layout.
            mRedPointView.setVisibility(GONE);
        }
    }
}

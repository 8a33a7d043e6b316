/*
 * Compound view that inflates a layout holding a tab label and a tag label into itself and exposes
 * both TextViews through getters.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

public class TravelTabView extends LinearLayout {
    TextView mTabView;
    TextView mTagView;

    public TravelTabView(Context context) {
        this(context, null);
    }

    public TravelTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this as root the layout is attached as children and inflate returns this, so the
        // lookups search the inflated children.
        View v = inflate(context, R.layout.travel_tab_view, this);
        mTabView = v.findViewById(R.id.tab_view);
        mTagView = v.findViewById(R.id.tag_view);
    }

    public TextView getTabView(){
        return mTabView;
    }

    public TextView getTagView() {
        return mTagView;
    }

}

/*
 * A compound view that inflates a layout holding a title and a list, and reports how tall the two
 * are together.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.virtualsim.R;

public class ListItemView extends LinearLayout {
    private TextView mTitleView;
    private ListView mListView;

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ListItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflate(context, R.layout.view_list_item, this);
        mTitleView = findViewById(R.id.title);
        mListView = findViewById(R.id.list);
        // The list never shows an overscroll effect.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // Setting a title always makes the title visible, whatever visibility the layout gave it.
        mTitleView.setVisibility(VISIBLE);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    private int getTitleViewHeight() {
        // Zero specs mean UNSPECIFIED, so the title reports its natural height and ignores the
        // parent's bounds.
        mTitleView.measure(0, 0);
        // The cast requires the title's layout params to be LinearLayout params.
        return mTitleView.getMeasuredHeight() + ((LayoutParams) mTitleView.getLayoutParams()).bottomMargin + ((LayoutParams) mTitleView.getLayoutParams()).topMargin;
    }

    public int getItemHeight() {
        // This is a real pixel height only when the list has a fixed layout height, because
        // MATCH_PARENT and WRAP_CONTENT are negative constants. For example, a list of 300 and a
        // title of 40 with margins of 8 and 8 gives 356.
        return mListView.getLayoutParams().height + getTitleViewHeight();
    }
}

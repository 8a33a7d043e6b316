/*
 * A horizontally scrolling tab strip whose single child is a TabIndicatorLayout; that layout holds
 * the tab TextViews and draws a filled indicator rectangle in the selected color. Callers add tabs
 * with addTab, after calling setTabSize so that the margins come out right, then call
 * selectFirstTab. selectFirstTab must run before any tab is clicked, because onClick dereferences
 * selectedTab. A click restyles the old and new tabs and reports the tab's tag through
 * OnSelectedCallBack. onPageScrolled takes offsets from a pager, slides the indicator and scrolls
 * the strip to follow them.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;

public class TabLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The three-argument constructor always overwrites this, and the other two constructors
     * delegate to it; the same literal colors serve there as fallbacks when the attribute is
     * unset.
     */
    private int normalColor = Color.parseColor("#8c000000");

    private int selectedColor = Color.parseColor("#00aeff");

    private TabIndicatorLayout indicatorView;

    private TextView selectedTab;

    /**
     * Expected number of tabs, read only by createTabLayoutParams; 0 means no tab gets a right
     * margin.
     */
    private int tabSize;

    private OnSelectedCallBack selectedCallBack;

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        normalColor = array.getColor(R.styleable.TabLayout_tabNormalColor, Color.parseColor("#8c000000"));
        selectedColor = array.getColor(R.styleable.TabLayout_tabSelectedColor, Color.parseColor("#00aeff"));
        // Runs after the styled colors are read, so the indicator paint takes the selected color;
        // a later setSelectedColor call restyles tabs but not this paint.
        initIndicator(context);
        array.recycle();
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** 初始化指示器 */
    public void initIndicator(Context context) {
        TabIndicatorLayout indicator = new TabIndicatorLayout(context);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.selectedColor);
        indicator.setPaint(paint);
        setIndicator(indicator);
    }

    /**
     * 设置指示器
     */
    protected void setIndicator(TabIndicatorLayout indicator) {
        // HorizontalScrollView accepts only one direct child, so any previous indicator, along
        // with its tabs, is dropped before the new one is added.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(indicator, params);
        this.indicatorView = indicator;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setTabHeight(int height, boolean isAdvanceHeight) {
        dpToPx(134);
        if (!isAdvanceHeight) {
            dpToPx(height);
        }
    }

    public void setTabSize(int size) {
        this.tabSize = size;
    }

    /**
     * The tab's place in the strip comes from call order, while index only becomes the tag that
     * onClick reports and decides the margin, so callers should pass indexes in the same order.
     */
    public void addTab(int index, String title) {
        TextView tabView = new TextView(getContext());
        tabView.setText(title);
        tabView.setTextSize(14);
        tabView.setTextColor(this.normalColor);
        tabView.setTypeface(Typeface.DEFAULT);
        tabView.setOnClickListener(this);
        tabView.setFocusable(true);
        tabView.setTag(index);
        tabView.setLayoutParams(createTabLayoutParams(index));
        // Padding is given in raw pixels rather than dp: 48 above the text and 14 below it.
        tabView.setPadding(0, 48, 0, 14);
        this.indicatorView.addView(tabView);
    }

    public void removeAllTabs() {
        this.indicatorView.removeAllViews();
    }

    private LinearLayout.LayoutParams createTabLayoutParams(int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Every tab except the last gets a right margin, with a larger dimension on a pad; for
        // example, with tabSize 3, indexes 0 and 1 get the margin and index 2 does not.
        if (this.tabSize > 0 && index < this.tabSize - 1) {
            params.rightMargin = VirtualSimApp.getInstance().getResources().getDimensionPixelSize(NetworkUtils2.isPad() ? R.dimen.tab_margin_left_pad : R.dimen.tab_margin_left);
        }
        return params;
    }

    /** 选择第一个tab */
    public void selectFirstTab() {
        // With no tabs, an empty rectangle is set so nothing is drawn, and selectedTab keeps
        // whatever value it had.
        if (this.indicatorView.getChildCount() <= 0) {
            this.indicatorView.setRectF(new RectF());
            return;
        }

        this.selectedTab = (TextView) this.indicatorView.getChildAt(0);
        this.selectedTab.setTextColor(this.selectedColor);
        this.selectedTab.setTypeface(Typeface.DEFAULT_BOLD);
        // Posted because the tab has no width or height until layout has run.
        post(this::updateIndicator);
    }

    private void updateIndicator() {
        int tabWidth = this.selectedTab.getWidth();
        float bottom = (float) this.selectedTab.getHeight();
        int TAB_INDICATOR_HEIGHT = 2;
        // At density 3 the indicator is 6px tall, so a tab 120px high gets a bar from y 114 to
        // 120.
        float top = bottom - dpToPx(TAB_INDICATOR_HEIGHT);
        this.indicatorView.setRectF(new RectF(0, top, tabWidth, bottom));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int DEFAULT_ITEM_HEIGHT = 50;
        // An at-most width becomes exact, and an at-most height becomes exactly 50dp (150px at
        // density 3).
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(DEFAULT_ITEM_HEIGHT),
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected tab does nothing and fires no callback.
        if (this.selectedTab == v) {
            return;
        }
        this.selectedTab.setTextColor(this.normalColor);
        this.selectedTab.setTypeface(Typeface.DEFAULT);
        TextView tabView = (TextView) v;
        tabView.setTextColor(this.selectedColor);
        tabView.setTypeface(Typeface.DEFAULT_BOLD);
        this.selectedTab = tabView;
        int index = (int) v.getTag();
        if (this.selectedCallBack != null) {
            this.selectedCallBack.onTabSelected(index);
        }
    }

    /**
     * index is a child position inside the indicator and must be within range; performClick goes
     * through onClick, so the callback fires as if the user had tapped.
     */
    public void selectTab(int index) {
        this.indicatorView.getChildAt(index).performClick();
    }

    public void onPageScrolled(int position, float positionOffset) {
        int targetIndex = -1;
        float scrollOffset;
        int selectIndex = this.indicatorView.indexOfChild(this.selectedTab);
        if (selectIndex < 0) {
            return;
        }
        // Example: tab 1 is selected with left 300 and width 200; a pager at position 1 with
        // offset 0.25 gives scrollOffset 50 toward tab 2, and the indicator moves to x 350.
        if (selectIndex == position) {
            targetIndex = selectIndex + 1;
            scrollOffset = ((float) this.selectedTab.getWidth()) * positionOffset;
        } else if (selectIndex > position) {
            targetIndex = selectIndex - 1;
            scrollOffset = ((float) (-this.selectedTab.getWidth())) * (1.0f - positionOffset);
        } else {
            scrollOffset = 0.0f;
        }
        View nextTab = this.indicatorView.getChildAt(targetIndex);
        if (nextTab != null) {
            float offset = ((float) this.selectedTab.getLeft()) + scrollOffset;
            // Centers the moving indicator: in the example above, with a strip 1000px wide and a
            // 200px next tab, 350 - 500 + 100 gives -50, which HorizontalScrollView clamps to 0.
            scrollTo((int) ((offset - (((float) getWidth()) / 2.0f)) + (((float) nextTab.getMeasuredWidth()) / 2.0f)), 0);
            // The rectangle keeps the selected tab's width; its horizontal position is supplied
            // separately through setIndicatorLeft.
            this.indicatorView.setRectF(new RectF(0.0f, (float) (nextTab.getHeight() - dpToPx(2)), (float) this.selectedTab.getWidth(), (float) nextTab.getHeight()));
            this.indicatorView.setIndicatorLeft(offset);
        }
    }

    public void setOnSelectedCallBack(OnSelectedCallBack callBack) {
        this.selectedCallBack = callBack;
    }

    public interface OnSelectedCallBack {
        void onTabSelected(int index);
    }

}

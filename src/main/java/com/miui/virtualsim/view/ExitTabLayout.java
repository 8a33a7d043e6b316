/*
 * Shows a horizontally scrolling row of tabs with an underline indicator that follows selection
 * and paging. Tabs are TravelTabView children added to a single TabIndicatorLayout strip, which
 * draws the indicator with a paint in the selected colour. Callers add tabs with addActiveTab,
 * then call initStrip(index) to mark the first selection. Clicks and selectTab(pos) go through
 * onClick, which restyles the old and new tabs and reports the index to OnSelectedCallBack.
 * selectTab(pos, positionOffset) moves the scroll position and the indicator while a page swipe is
 * in progress.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.virtualsim.R;

public class ExitTabLayout extends TabLayout {
    /**
     * The only child of this layout; it holds every tab and draws the indicator, and it is
     * replaced whenever addTabStrip runs.
     */
    private TabIndicatorLayout mTabStripLayout;
    //左边边界
    float defautMargin;

    private int mNormalColor;
    private int mSelectedColor;

    /**
     * Currently selected tab, set by initStrip and onClick. It must be set before onClick or the
     * swipe version of selectTab runs, because both read it without a null check.
     */
    private TravelTabView mLastSelectedTab;

    private OnSelectedCallBack mOnSelectedCallBack;

    public ExitTabLayout(Context context) {
        this(context, null);
    }

    public ExitTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExitTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNormalColor = Color.parseColor("#666666");
        mSelectedColor = Color.parseColor("#333333");
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        // Both colours must be read before init(), because init() copies mSelectedColor into the
        // indicator paint.
        mNormalColor = typedArray.getColor(R.styleable.TabLayout_tabNormalColor, Color.parseColor("#8c000000"));
        mSelectedColor = typedArray.getColor(R.styleable.TabLayout_tabSelectedColor, Color.parseColor("#00aeff"));

        init(context);
        typedArray.recycle();
    }

    public void init(Context context) {
        TabIndicatorLayout tabStripLayout = new TabIndicatorLayout(context);
        //初始化画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mSelectedColor);
        // The strip draws its indicator with this paint, so the underline has the same colour as
        // the selected tab text.
        tabStripLayout.setPaint(paint);
        addTabStrip(tabStripLayout);
    }

    public void addTabStrip(TabIndicatorLayout tabStripLayout) {
        // Clearing existing children keeps the new strip as the only child. The strip is 106 px
        // high and centred vertically.
        if (getChildCount() > 0)
            removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 106);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(tabStripLayout, layoutParams);
        mTabStripLayout = tabStripLayout;
    }

    public void addActiveTab(int index, String title, String tagTitle, float marginStart, boolean active) {
        // Only the first tab's start margin is kept, in defautMargin.
        if (index == 0)
            this.defautMargin = marginStart;
        TravelTabView tabView = new TravelTabView(getContext());
        tabView.getTabView().setText(title);
        // The tag label is visible only for an active tab with a non-empty tag title; otherwise it
        // is GONE and takes no space.
        if (!TextUtils.isEmpty(tagTitle) && active) {
            tabView.getTagView().setVisibility(VISIBLE);
            tabView.getTagView().setText(tagTitle);
        } else {
            tabView.getTagView().setVisibility(GONE);
        }
        tabView.getTabView().setTypeface(Typeface.DEFAULT);
        tabView.setOnClickListener(this);
        tabView.setFocusable(true);
        // The index stored as the tag is read back in onClick, cast to int, and passed to the
        // callback.
        tabView.setTag(index);
        tabView.setLayoutParams(creatActiveTabParams(marginStart));
        mTabStripLayout.addView(tabView);
    }

    public LinearLayout.LayoutParams creatActiveTabParams(float marginStart) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = (int) marginStart;
        return layoutParams;
    }

    public void initStrip(int index) {
        // With no tabs there is nothing to select, so the indicator gets an empty rectangle.
        if (mTabStripLayout.getChildCount() <= 0) {
            mTabStripLayout.setRectF(new RectF());
            return;
        }
        mLastSelectedTab = (TravelTabView) mTabStripLayout.getChildAt(index);
        mLastSelectedTab.getTabView().setTextColor(mSelectedColor);
        mLastSelectedTab.getTabView().setTypeface(Typeface.DEFAULT_BOLD);
        // Measuring is posted because sizes and positions are zero until layout. The rectangle
        // spans the tab's text width from the tab's x and covers the bottom 2 dp. For example, a
        // tab height of 120 px at density 3 gives a top of 114 and a bottom of 120.
        post(() -> {
            int tabWidth = mLastSelectedTab.getTabView().getWidth();
            int tabHeight = mLastSelectedTab.getHeight();
            float tabX = mLastSelectedTab.getX();
            RectF rectF = new RectF(tabX, tabHeight - getDipSize(2), tabX + tabWidth, tabHeight);
            mTabStripLayout.setRectF(rectF);
        });
    }

    public void removeTab() {
        mTabStripLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Clicking the selected tab again does nothing, so the callback fires only when the
        // selection changes.
        if (mLastSelectedTab == v)
            return;

        mLastSelectedTab.getTabView().setTextColor(mNormalColor);
        mLastSelectedTab.getTabView().setTypeface(Typeface.DEFAULT);
        // INVISIBLE rather than GONE keeps the old tab's width, so the tabs do not shift when
        // selection moves.
        if (mLastSelectedTab.getTagView().getVisibility() == VISIBLE)
            mLastSelectedTab.getTagView().setVisibility(INVISIBLE);

        TravelTabView selectedTab = (TravelTabView) v;
        selectedTab.getTabView().setTextColor(mSelectedColor);
        selectedTab.getTabView().setTypeface(Typeface.DEFAULT_BOLD);
        mLastSelectedTab = selectedTab;

        int index = (int) v.getTag();
        if (mOnSelectedCallBack != null)
            mOnSelectedCallBack.onTabSelected(index);
    }

    @Override
    public void selectTab(int pos) {
        // Uses a simulated click so that styling and the callback go through onClick. pos must be
        // a valid child index, because getChildAt returns null otherwise.
        mTabStripLayout.getChildAt(pos).performClick();
    }

    /**
     * 根据滑动进度滚动布局并移动指示条
     * <p>
     * 如果pos等于之前选中的索引，则目标为之前选中tab+1，偏移量在 0 到 tabWidth 之间取百分比；
     * 如果pos小于之前选中的索引，则目标为之前选中tab-1，偏移量在 -tabWidth 到 0 之间取百分比。
     *
     * @param pos            当前位置
     * @param positionOffset 滑动百分比
     */
    public void selectTab(int pos, float positionOffset) {
        int previousIndex = mTabStripLayout.indexOfChild(mLastSelectedTab);//获取之前选中控件索引
        if (previousIndex < 0)
            return;

        // When pos is greater than previousIndex, selectTabPos stays -1. getChildAt then returns
        // null, so nothing scrolls or moves.
        int selectTabPos = -1;
        float offset = 0;
        if (previousIndex == pos) {
            selectTabPos = previousIndex + 1;
            offset = positionOffset * mLastSelectedTab.getTabView().getWidth();
        } else if (previousIndex > pos) {
            selectTabPos = previousIndex - 1;
            offset = -mLastSelectedTab.getTabView().getWidth() * (1 - positionOffset);
        }

        View nextChild = mTabStripLayout.getChildAt(selectTabPos);
        if (nextChild != null) {
            // Centres the moving indicator in the view. For example, with left 400, offset 50, tab
            // width 200 and view width 1080: moveX is 450, and scrollX is 450 - 540 + 100 = 10.
            float moveX = mLastSelectedTab.getLeft() + offset;
            int widthTab = mLastSelectedTab.getTabView().getMeasuredWidth();
            int scrollX = (int) (moveX - (getWidth() / 2f) + widthTab / 2f);
            scrollTo(scrollX, 0);//处理位置的移动
            // The rectangle only carries the indicator's width and height at x 0; its horizontal
            // place comes from setIndicatorLeft.
            RectF rectF = new RectF(0, nextChild.getHeight() - getDipSize(2), mLastSelectedTab.getTabView().getWidth(), nextChild.getHeight());
            mTabStripLayout.setRectF(rectF);
            mTabStripLayout.setIndicatorLeft(moveX);
        }
    }

    @Override
    public void setOnSelectedCallBack(OnSelectedCallBack onSelectedCallBack) {
        this.mOnSelectedCallBack = onSelectedCallBack;
    }

    /**
     * dp to px with this view's display metrics, truncated. The indicator strip is 2 dp high.
     */
    private int getDipSize(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}

/*
 * Builds an action-bar tab strip, one fragment per tab in a view pager, from the hooks subclasses
 * implement; setupTabs runs inside onCreate, so any subclass state it reads must be ready before
 * then. When newTabActionBar() is true it also fills tabContainer with one TabIndicatorView per
 * tab. Page changes arrive in pageChangeListener, which notifies BaseFragment pages, moves the
 * indicator selection and recolors titles. It records the index in currentTabIndex and in
 * currentSelectedIdx, which activityFinish reads.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;

import java.util.ArrayList;
import java.util.HashMap;

import miuix.appcompat.app.ActionBar;

/**
 * Tabbed base screen. Subclasses supply the tab count through getTabCount, plus a title
 * and a FragmentInfo for each index from 0 to count-1.
 */
public abstract class BaseTabActivity extends BaseActivity {
    protected ImageSwitcher contentSwitcher;
    protected ImageView indicatorView;
    /**
     * Keyed by tab title, so of two tabs with the same title only the later one is reachable
     * through getTab.
     */
    protected HashMap<String, androidx.appcompat.app.ActionBar.Tab> tabMap = new HashMap<>();
    /**
     * Keeps the previous index until pageChangeListener updates it, which updateTabColors relies
     * on to restore the old title's color.
     */
    protected int currentTabIndex = 0;
    /**
     * setupTabs selects this tab during onCreate, so it must be set before super.onCreate runs;
     * otherwise it stays 0.
     */
    protected int defaultTabIndex;
    protected LinearLayout tabContainer;
    protected ArrayList<TextView> titleViews;
    protected ActionBar.FragmentViewPagerChangeListener pageChangeListener = new ActionBar.FragmentViewPagerChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The guard covers only fragment and indicator work; colors and indices below are
            // updated for any position.
            if (position >= 0 && position < BaseTabActivity.this.getTabCount() && actionBar != null) {
                miuix.appcompat.app.Fragment fragment = (miuix.appcompat.app.Fragment)actionBar.getFragmentAt(position);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).onTabSelected();
                }

                // Indicator work runs only in newTabActionBar mode, the only mode in which
                // tabContainer gets children.
                if (BaseTabActivity.this.newTabActionBar()) {
                    if (currentTabIndex != position) {
                        // The old indicator is cleared before the new one is marked; for the same
                        // index the clearing is skipped, so it stays selected.
                        tabContainer.getChildAt(currentTabIndex).setSelected(false);
                    }

                    tabContainer.getChildAt(position).setSelected(true);
                    BaseTabActivity.this.setRedPointShown(position, false);
                }
            }

            // Must run before currentTabIndex changes, because updateTabColors treats it as the
            // tab being left.
            BaseTabActivity.this.updateTabColors(position);
            currentTabIndex = position;
            BaseTabActivity.this.setCurrentIndex(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, boolean fromHasActionMenu, boolean toHasActionMenu) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected abstract String getTabTitle(int index);

    protected abstract FragmentInfo getFragmentInfo(int index);

    protected abstract int getTabCount();

    protected void setupTabs() {
        this.actionBar.setTabsMode(false);
        this.actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.vsim_action_bar_bg_color)));
        this.actionBar.setFragmentViewPagerMode(this, false);
        this.titleViews = new ArrayList<>();
        int count = this.getTabCount();
        // With more than 3 tabs, every page is kept offscreen instead of the pager's default limit
        // applying.
        if (count > 3) {
            this.actionBar.setViewPagerOffscreenPageLimit(count);
        }

        for(int i = 0; i < count; ++i) {
            // titleViews is filled in tab order, so its index matches the tab index that
            // updateTabColors uses.
            TextView titleView = (TextView)LayoutInflater.from(this).inflate(R.layout.view_main_title, null);
            this.titleViews.add(titleView);
            String titleText = this.getTabTitle(i);
            titleView.setText(titleText);
            androidx.appcompat.app.ActionBar.Tab tab = this.actionBar.newTab().setCustomView(titleView);
            BaseTabActivity.FragmentInfo fragmentInfo = this.getFragmentInfo(i);
            this.tabMap.put(titleText, tab);
            this.actionBar.addFragmentTab(titleText, tab, fragmentInfo.fragmentClass, fragmentInfo.arguments, fragmentInfo.keepAlive);
            if (this.newTabActionBar()) {
                TabIndicatorView indicatorView = new TabIndicatorView(this);
                // The tag carries the tab index for onTabClick.
                indicatorView.setTag(i);
                indicatorView.setText(titleText);
                // With width 0, WRAP_CONTENT height and weight 1, the indicators share the row
                // width equally.
                indicatorView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                indicatorView.setOnClickListener((view) -> {
                    this.onTabClick(view);
                });
                this.tabContainer.addView(indicatorView, layoutParams);
            }
        }

        // currentTabIndex is moved to the default index only in newTabActionBar mode.
        this.actionBar.selectTab(this.actionBar.getTabAt(this.defaultTabIndex));
        if (this.newTabActionBar()) {
            this.currentTabIndex = this.defaultTabIndex;
            this.tabContainer.getChildAt(this.currentTabIndex).setSelected(true);
        }

        this.actionBar.addOnFragmentViewPagerChangeListener(this.pageChangeListener);
        // With both indices equal, the light blue is overwritten by white on the same title.
        this.updateTabColors(this.currentTabIndex);
    }

    private void onTabClick(View v) {
        // Reads the Integer tag set in setupTabs; the red point is hidden on click as well as on
        // page selection.
        int tabIndex = (Integer)v.getTag();
        this.actionBar.selectTab(this.actionBar.getTabAt(tabIndex));
        ((TabIndicatorView)v).setRedPointShow(false);
    }

    protected void setRedPointShown(int index, boolean show) {
        // Valid only in newTabActionBar mode, where a child index equals a tab index.
        TabIndicatorView view = (TabIndicatorView)this.tabContainer.getChildAt(index);
        view.setRedPointShow(show);
    }

    protected void setCurrentIndex(int index) {
        this.currentSelectedIdx = index;
    }

    public androidx.appcompat.app.ActionBar.Tab getTab(String tabId) {
        return this.tabMap.get(tabId);
    }

    public int getSelectedTabIndex() {
        return this.actionBar.getSelectedNavigationIndex();
    }

    @Override
    protected void activityFinish() {
        // Finishes only from the first tab and only when isEnableReturn is set; otherwise nothing
        // happens here.
        if (this.currentSelectedIdx == 0 && this.isEnableReturn) {
            this.finishSelf();
        }

    }

    protected void hideIndicator() {
        // indicatorView is not assigned in this class, so both methods do nothing unless a
        // subclass sets it.
        if (this.indicatorView != null) {
            this.indicatorView.setVisibility(View.GONE);
        }

    }

    protected void showIndicator() {
        if (this.indicatorView != null) {
            this.indicatorView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Going from tab 0 to tab 2 paints title 0 light blue and title 2 white.
     */
    protected void updateTabColors(int newTabIndex) {
        this.titleViews.get(this.currentTabIndex).setTextColor(this.getResources().getColor(R.color.light_blue));
        this.titleViews.get(newTabIndex).setTextColor(this.getResources().getColor(android.R.color.white));
    }

    /**
     * Holds what addFragmentTab needs for one tab: the fragment class, its arguments and
     * keepAlive, passed through unchanged.
     */
    public static class FragmentInfo {
        public Class<? extends miuix.appcompat.app.Fragment> fragmentClass;
        public Bundle arguments;
        public boolean keepAlive;

        public FragmentInfo(Class<? extends miuix.appcompat.app.Fragment> fragmentClass, Bundle arguments, boolean keepAlive) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.keepAlive = keepAlive;
        }
    }
}

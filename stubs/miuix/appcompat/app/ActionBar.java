// Stand-in for the vendor UI SDK's miuix ActionBar (not published on any registry): hands each call
// on to the platform action bar (android.app.ActionBar) of the activity. The start and end views
// and the progress spinner sit beside the custom view in the platform bar's custom area; fragment
// tabs are platform tabs whose fragments the activity's FragmentManager shows one at a time.
package miuix.appcompat.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    /** Told when the selected fragment tab changes. */
    public interface FragmentViewPagerChangeListener {
        void onPageScrolled(int position, float ratio, boolean fromHasActionMenu, boolean toHasActionMenu);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final android.app.ActionBar platform;
    private View customView;
    private View startView;
    private View endView;
    private ProgressBar progressBar;
    private LinearLayout customArea;

    private FragmentActivity tabActivity;
    private int tabContainerId;
    private int expandState;
    private final List<TabImpl> tabs = new ArrayList<>();
    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<FragmentViewPagerChangeListener> pagerListeners = new ArrayList<>();

    public ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public CharSequence getTitle() {
        return platform.getTitle();
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void setTitle(int resId) {
        platform.setTitle(resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        platform.setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        platform.setSubtitle(resId);
    }

    public void setDisplayOptions(int options, int mask) {
        platform.setDisplayOptions(options, mask);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        platform.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        platform.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        platform.setDisplayShowCustomEnabled(showCustom);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        platform.setBackgroundDrawable(drawable);
    }

    public void show() {
        platform.show();
    }

    public void hide() {
        platform.hide();
    }

    public void setCustomView(View view) {
        customView = view;
        updateCustomArea();
    }

    public View getCustomView() {
        return customView;
    }

    /** A view at the start of the bar (before the custom view). */
    public void setStartView(View view) {
        startView = view;
        updateCustomArea();
    }

    /** A view at the end of the bar (after the custom view). */
    public void setEndView(View view) {
        endView = view;
        updateCustomArea();
    }

    /** Shows or hides a spinner at the end of the bar, e.g. while a page loads. */
    public void setProgressBarIndeterminateVisibility(boolean visible) {
        if (progressBar == null) {
            if (!visible) {
                return;
            }
            progressBar = new ProgressBar(platform.getThemedContext());
            progressBar.setIndeterminate(true);
            updateCustomArea();
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The vendor bar's large-title (expanded) and collapsed states. The platform bar has only the
     * one (collapsed) look, so it stays as it is.
     */
    public void setExpandState(int state) {
        expandState = state;
    }

    public void setExpandState(int state, boolean animate) {
        expandState = state;
    }

    public void setExpandState(int state, boolean animate, boolean force) {
        expandState = state;
    }

    public int getExpandState() {
        return expandState;
    }

    /** Whether scrolling content may switch the expand state; the platform bar does not resize. */
    public void setResizable(boolean resizable) {
    }

    /** The vendor bar's layout of tabs (expanded or in the title row); platform tabs have one. */
    public void setTabsMode(boolean expanded) {
    }

    /** How many tab pages stay alive off screen; here every tab's fragment stays alive. */
    public void setViewPagerOffscreenPageLimit(int limit) {
    }

    /**
     * The custom area of the platform bar: the custom view alone, or a row of the start view, the
     * custom view, the end view and the spinner.
     */
    private void updateCustomArea() {
        if (startView == null && endView == null && progressBar == null) {
            platform.setCustomView(customView);
            return;
        }
        if (customArea == null) {
            customArea = new LinearLayout(platform.getThemedContext());
            customArea.setOrientation(LinearLayout.HORIZONTAL);
        }
        customArea.removeAllViews();
        addToArea(startView, 0);
        addToArea(customView, 1);
        addToArea(endView, 0);
        addToArea(progressBar, 0);
        platform.setCustomView(customArea);
        platform.setDisplayShowCustomEnabled(true);
    }

    private void addToArea(View view, float weight) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        customArea.addView(view, new LinearLayout.LayoutParams(
                weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, weight));
    }

    // ---- fragment tabs ----

    /**
     * Puts the activity in fragment-tab mode: the tabs' fragments fill a container over the
     * activity's content, and the bar shows the tabs.
     */
    public void setFragmentViewPagerMode(FragmentActivity activity, boolean hasActionMenu) {
        tabActivity = activity;
        if (tabContainerId == 0) {
            FrameLayout container = new FrameLayout(activity);
            tabContainerId = View.generateViewId();
            container.setId(tabContainerId);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        platform.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
    }

    public androidx.appcompat.app.ActionBar.Tab newTab() {
        return new TabImpl(platform.newTab());
    }

    /** Adds a tab whose page is a new fragment of the class; returns the tab's index. */
    public int addFragmentTab(String tag, androidx.appcompat.app.ActionBar.Tab tab, Class<? extends Fragment> clazz,
            Bundle args, boolean hasActionMenu) {
        TabImpl tabImpl = (TabImpl) tab;
        Fragment fragment = Fragment.instantiate(tabActivity, clazz.getName(), args);
        int index = tabs.size();
        tabs.add(tabImpl);
        tabFragments.add(fragment);
        tabActivity.getSupportFragmentManager().beginTransaction()
                .add(tabContainerId, fragment, tag).hide(fragment).commit();
        tabImpl.platformTab.setTabListener(new android.app.ActionBar.TabListener() {
            @Override
            public void onTabSelected(android.app.ActionBar.Tab selected, android.app.FragmentTransaction ft) {
                showTab(index);
            }

            @Override
            public void onTabUnselected(android.app.ActionBar.Tab unselected, android.app.FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(android.app.ActionBar.Tab reselected, android.app.FragmentTransaction ft) {
            }
        });
        platform.addTab(tabImpl.platformTab);
        return index;
    }

    public androidx.appcompat.app.ActionBar.Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public void selectTab(androidx.appcompat.app.ActionBar.Tab tab) {
        platform.selectTab(((TabImpl) tab).platformTab);
    }

    public int getSelectedNavigationIndex() {
        return platform.getSelectedNavigationIndex();
    }

    public Fragment getFragmentAt(int index) {
        return tabFragments.get(index);
    }

    public void addOnFragmentViewPagerChangeListener(FragmentViewPagerChangeListener listener) {
        pagerListeners.add(listener);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = tabActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i == index) {
                transaction.show(tabFragments.get(i));
            } else {
                transaction.hide(tabFragments.get(i));
            }
        }
        transaction.commit();
        for (FragmentViewPagerChangeListener listener : new ArrayList<>(pagerListeners)) {
            listener.onPageSelected(index);
        }
    }

    private static class TabImpl extends androidx.appcompat.app.ActionBar.Tab {
        final android.app.ActionBar.Tab platformTab;

        TabImpl(android.app.ActionBar.Tab platformTab) {
            this.platformTab = platformTab;
        }

        @Override
        public androidx.appcompat.app.ActionBar.Tab setCustomView(View view) {
            platformTab.setCustomView(view);
            return this;
        }

        @Override
        public androidx.appcompat.app.ActionBar.Tab setText(int resId) {
            platformTab.setText(resId);
            return this;
        }
    }
}

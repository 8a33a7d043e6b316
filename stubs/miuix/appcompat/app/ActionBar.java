// Stand-in for the vendor UI SDK's miuix ActionBar (not published on any registry): hands each call
// on to the platform action bar (android.app.ActionBar) of the activity. The start and end views
// and the progress spinner sit beside the custom view in the platform bar's custom area.
package miuix.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar platform;
    private View customView;
    private View startView;
    private View endView;
    private ProgressBar progressBar;
    private LinearLayout customArea;

    public ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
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
    }

    public void setExpandState(int state, boolean animate) {
    }

    public void setExpandState(int state, boolean animate, boolean force) {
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
}

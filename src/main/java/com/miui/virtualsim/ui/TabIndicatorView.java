package com.miui.virtualsim.ui;

import android.content.Context;

/**
 * One tab of BaseTabActivity's own tab row: the tab's title with a red point for news. The tag
 * holds the tab index, and the selected state follows the current tab.
 */
public class TabIndicatorView extends TabBarItem {

    public TabIndicatorView(Context context) {
        super(context);
        setClickable(true);
    }
}

package com.miui.virtualsim.ui;

import com.miui.virtualsim.R;

/**
 * The user's orders in two tabs: the packages bought for this phone and the order history.
 */
public class PurchasedListActivity extends BaseTabActivity {
    private static final int TAB_CURRENT = 0;
    private static final int TAB_HISTORY = 1;
    private static final int TAB_COUNT = 2;

    @Override
    protected String getTabTitle(int index) {
        return getString(index == TAB_CURRENT ? R.string.tab_current_orders : R.string.tab_history_orders);
    }

    @Override
    protected FragmentInfo getFragmentInfo(int index) {
        if (index == TAB_HISTORY) {
            return new FragmentInfo(HistoryOrderFragment.class, null, true);
        }
        return new FragmentInfo(OrderListFragment.class, null, true);
    }

    /**
     * BaseTabActivity reads the number of tabs through this method.
     */
    @Override
    protected int getTabCount() {
        return TAB_COUNT;
    }
}

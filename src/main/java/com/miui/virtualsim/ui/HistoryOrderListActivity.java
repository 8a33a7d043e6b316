/*
 * Hosts a HistoryOrderFragment in the layout's container, creating a new fragment on every
 * onCreate, recreation included.
 */
package com.miui.virtualsim.ui;

import android.os.Bundle;

import com.miui.virtualsim.R;

public class HistoryOrderListActivity extends BaseActivity {
    HistoryOrderFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        this.historyFragment = new HistoryOrderFragment();
        replaceFragment(R.id.container, historyFragment);
    }
}

/*
 * A base tab fragment that loads its data at most once per instance. Loading happens when the
 * activity is created or, for lazy fragments, on the first onTabSelected call. performLoad guards
 * the load with mHasLoadData. onTabSelected retries on the main looper until the fragment is
 * added, and onDestroy cancels the retries.
 */
package com.miui.virtualsim.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class TabFragment extends BaseFragment {
    private boolean mHasLoadData = false;
    private boolean mDestroyed = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //默认的fragment进入时就要加载数据，非该fragment等到选中时loadFragmentData()
        if (shouldLazyLoad()) {
            return;
        }
        performLoad();

    }

    public abstract void loadFragmentData();

    public abstract boolean shouldLazyLoad();

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // Drops any pending onTabSelected retry so it cannot run after destruction. mDestroyed
        // stops any call already made.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onTabSelected() {
        if (mDestroyed) {
            return;
        }
        if (!isAdded()) {
            // Selected before being added, for example before attach: the fragment re-checks every
            // 1000 ms until isAdded is true or it is destroyed.
            mHandler.postDelayed(this::onTabSelected, 1000);
            return;
        }
        performLoad();
    }

    private void performLoad() {
        if (mHasLoadData) {
            return;
        }
        loadFragmentData();
        // The flag is set only after loadFragmentData returns, so if it throws, the next call
        // tries again.
        mHasLoadData = true;
    }
}

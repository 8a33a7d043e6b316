package com.miui.virtualsim.ui;

import android.os.Bundle;

import com.miui.virtualsim.R;

/**
 * The launcher screen. It hosts the store's home, MainFragment, which builds its own
 * MainFragmentPresenter. BaseActivity sends a user who has not agreed to the terms to
 * WelcomeActivity first and finishes this activity.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity has already handed the launch to the consent screen and is finishing.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        recordLaunchChannel();
        // On recreation the fragment manager restores MainFragment itself.
        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, new MainFragment());
        }
    }

    /**
     * A screen at least 600dp wide on its shortest side gets the tablet layout.
     */
    public boolean isTabletLayout() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

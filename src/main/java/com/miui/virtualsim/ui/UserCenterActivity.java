/*
 * Hosts UserCenterFragment under an action bar titled with the user-center string, and fixes the
 * bar's size on tablets.
 */
package com.miui.virtualsim.ui;

import android.os.Bundle;

import com.miui.virtualsim.R;

import miui.os.Build;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class UserCenterActivity extends AppCompatActivity {
    private static final String PAGE_NAME = "pg_profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the one already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new UserCenterFragment())
                    .commit();
        }
        configureActionBar();
    }

    private void configureActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            // On tablets the action bar is held in expand state 0 and cannot be resized.
            if (Build.IS_TABLET) {
                actionBar.setExpandState(0);
                actionBar.setResizable(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getAppCompatActionBar();
        // The title is set again on every resume.
        actionBar.setTitle(R.string.user_center);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

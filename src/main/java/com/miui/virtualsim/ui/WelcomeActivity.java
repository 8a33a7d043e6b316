/*
 * Startup screen that hosts StoreFragment in R.id.fragment. It adds the fragment only on a fresh
 * start; on recreation it returns early, because the fragment manager restores the existing
 * fragment and adding another would duplicate it.
 */
package com.miui.virtualsim.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.virtualsim.R;

import miuix.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (savedInstanceState != null) return;
        StoreFragment f = StoreFragment.newInstance();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, f, "STORE_FRAGMENT");
        ft.commitAllowingStateLoss();

    }
}

package com.miui.virtualsim.ui;

import android.os.Bundle;

import com.miui.virtualsim.R;

import miuix.appcompat.app.AppCompatActivity;

/**
 * The launcher screen. It hosts the store's home, MainFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * A screen at least 600dp wide on its shortest side gets the tablet layout.
     */
    public boolean isTabletLayout() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

package com.miui.framework.core;

import android.os.Bundle;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Base of the framework's screens: onCreate sets the layout that setLayoutResId names (0 sets
 * none, e.g. for a screen that only shows dialogs) and then calls initBase.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    protected abstract int setLayoutResId();

    protected abstract void initBase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = setLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        initBase();
    }
}

package com.miui.virtualsim.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * The store's home as a destination: it brings MainActivity forward, keeping the flags and
 * extras it was started with, and closes at once.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(getIntent().getFlags()
                & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        jumpActivity(intent);
    }
}

package com.miui.virtualsim.ui;

import android.os.Bundle;

import com.miui.virtualsim.R;

/**
 * Explains where exchange codes come from and how they are redeemed. It is opened from the code
 * description link on ExchangeCodeInputActivity.
 */
public class ExchargeCodeDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.exchange_code_desc);
        if (getAppCompatActionBar() != null) {
            getAppCompatActionBar().setTitle(R.string.exchange_code_desc_title);
        }
    }
}

/*
 * Hosts the privacy fragment in the single container and closes once onPrivacyResult is called,
 * setting RESULT_FIRST_USER for the caller only when the result is a success.
 */
package com.miui.businesshall.ui.entry;

import android.os.Bundle;

import com.miui.businesshall.base.BaseActivity;
import com.miui.virtualsim.R;

public class PrivacyActivity extends BaseActivity implements MessageReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh_container);

        replaceFragment(R.id.container, PrivacyFragment.newInstance(),null);
    }

    @Override
    public void onPrivacyResult(boolean success) {
        // A failed result sets no code, so the caller sees the default RESULT_CANCELED.
        if (success) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}

/*
 * Hosts the consent screen. On a fresh start it places a WelcomeFragment in the container layout,
 * and the fragment reports the user's choice back through onPrivacy. Agreement sets RESULT_OK
 * before finishing, so a caller that started this activity for a result can tell agreement from
 * refusal.
 */
package com.miui.mimobile.ui.entry;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.virtualsim.R;

import miuix.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity implements IPricacy {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mimobile_container);
        // Skipped on re-creation because the fragment manager restores the existing fragment, and
        // replacing it again would throw that one away for a fresh copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, WelcomeFragment.newInstance(), null);
        }
    }

    /**
     * Replace Fragment
     *
     * @param viewId   container id
     * @param fragment fragment
     * @param tag      tag
     */
    private void replaceFragment(int viewId, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(tag)) {
            fragmentTransaction.replace(viewId, fragment);
        } else {
            fragmentTransaction.replace(viewId, fragment, tag);
        }
        fragmentTransaction.commit();
    }


    @Override
    public void onPrivacy(boolean isAgree) {
        if (isAgree) {
            // Refusal keeps the default result, which the caller receives as RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        finish();
    }
}

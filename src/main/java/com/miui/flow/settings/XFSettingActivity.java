/*
 * Hosts the settings screen: it inflates the activity layout, then places an XFSettingFragment
 * into that layout's container view.
 */
package com.miui.flow.settings;

import android.os.Bundle;

import com.miui.flow.app.BaseActivity2;
import com.miui.virtualsim.R;

public class XFSettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xf_activity_settings);
        replaceFragment(R.id.container, new XFSettingFragment());
    }

}

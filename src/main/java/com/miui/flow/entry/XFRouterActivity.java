package com.miui.flow.entry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.util.XFPreferenceUtil;

/**
 * The XF product's entry, with no screen of its own: the launcher alias MmRouterAlias, the home
 * screen shortcut, misim://router links, notifications and the guide dialog all come here. It
 * records where the user came from ("launchfrom", as an extra or a query parameter), then opens
 * the XF home with the caller's extras and finishes.
 */
public class XFRouterActivity extends Activity {
    static final String EXTRA_LAUNCH_FROM = "launchfrom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        String channel = getLaunchChannel(source);
        // An entry that does not name itself keeps the channel recorded before.
        if (!TextUtils.isEmpty(channel)) {
            XFPreferenceUtil.putLaunchChannel(channel);
        }

        Intent home = new Intent(this, XFMainActivityNew.class);
        Bundle extras = source.getExtras();
        if (extras != null) {
            home.putExtras(extras);
        }
        // An open home in this task is brought back instead of stacking a second one.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        finish();
    }

    private static String getLaunchChannel(Intent intent) {
        String channel = intent.getStringExtra(EXTRA_LAUNCH_FROM);
        if (TextUtils.isEmpty(channel)) {
            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                channel = data.getQueryParameter(EXTRA_LAUNCH_FROM);
            }
        }
        return channel;
    }
}

/*
 * Handles only the guide broadcast action, which it matches case-insensitively; other actions are
 * ignored. When the needRequest extra is true, the access channel goes to GuideService.schedule.
 * Otherwise the guide JSON in EXTRA_TEXT is shown by MmGuideMgr on ThreadUtils, 3000 ms later when
 * NetworkUtils2.needsGuideDelay() is true and right away otherwise.
 */
package com.miui.mimobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.common.thread.ThreadUtils;
import com.miui.mimobile.control.MmGuideMgr;
import com.miui.mimobile.service.GuideService;
import com.miui.virtualsim.utils.NetworkUtils2;

public class GuideReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.miui.mimobile.action.MISIM_GUIDE_RECEIVER".equalsIgnoreCase(action)) {
            boolean needRequest = intent.getBooleanExtra("needRequest", false);
            if (needRequest) {
                GuideService.schedule(context, intent.getStringExtra("accessChannel"));
            } else {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                // A missing or empty guide text stops here, so no dialog is posted without
                // content.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                final String accessChannel = intent.getStringExtra("accessChannel");
                int delay = 0;
                if (NetworkUtils2.needsGuideDelay()) {
                    delay = 3000;
                }
                ThreadUtils.postDelayed(() -> showGuide(context, accessChannel, text), delay);
            }
        }
    }

    /**
     * Runs later on ThreadUtils with the channel and text captured in onReceive.
     */
    private static void showGuide(Context context, String channel, String guideJson) {
        MmGuideMgr.getInstance().showGuideDialog(context, channel, guideJson);
    }
}

/*
 * Opens MmGuideDialogActivity as a new task, passing the extra content as EXTRA_TEXT and the
 * access channel, where a null or empty channel becomes an empty string.
 */
package com.miui.mimobile.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.mimobile.ui.MmGuideDialogActivity;

public class MmGuideMgr {
    public static MmGuideMgr getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final MmGuideMgr INSTANCE = new MmGuideMgr();
    }

    public void showGuideDialog(Context context, String accessChannel, String extContent) {
        Intent intent = new Intent(context, MmGuideDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, extContent);
        intent.putExtra(
                "accessChannel",
                TextUtils.isEmpty(accessChannel) ? "" : accessChannel
        );
        context.startActivity(intent);
    }
}

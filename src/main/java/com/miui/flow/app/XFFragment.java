/*
 * Base fragment that applies a fixed theme in onCreate and offers the same idle-handler and dialog
 * helpers as the activity base, resolved through the host activity. onNewIntent is an empty hook
 * that subclasses may override.
 */
package com.miui.flow.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.CommonUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.Fragment;

public class XFFragment extends Fragment {

    protected void postIdle(MessageQueue.IdleHandler idleHandler) {
        Looper.getMainLooper();
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Pass the same instance that was given to postIdle, on the same thread, or nothing is
     * removed.
     */
    protected void removeIdle(MessageQueue.IdleHandler idleHandler) {
        Looper.getMainLooper();
        Looper.myQueue().removeIdleHandler(idleHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so the theme is in place before the view is inflated.
        setThemeRes(R.style.ActionBar_BrandingTabs_NoTitle);
    }

    public void showDialog (String title, String message, String okButton, DialogInterface.OnClickListener positiveListener, String negButton, DialogInterface.OnClickListener negativeListener) {
        // getActivity() is null once detached, so call this only while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if(!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if(!TextUtils.isEmpty(okButton)) {
            builder.setPositiveButton(okButton, positiveListener);
        }

        if(!TextUtils.isEmpty(negButton)) {
            builder.setNegativeButton(negButton, negativeListener);
        }

        builder.show();
    }

    protected boolean isDarkTheme() {
        return CommonUtil.isDarkTheme(getActivity());
    }

    public void onNewIntent(){}

}

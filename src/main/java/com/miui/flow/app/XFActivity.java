/*
 * Base activity that sets the action bar title from the intent's EXTRA_TITLE and fixes the bar's
 * expand state and resizing, then gives subclasses shared helpers. The helpers swap or remove the
 * fragment in a container, queue idle work on the calling thread's message queue, check the dark
 * theme, and build an alert dialog from optional texts. Fragment changes use
 * commitAllowingStateLoss, so they do not throw after the activity has saved its state.
 */
package com.miui.flow.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.virtualsim.utils.CommonUtil;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class XFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty title leaves the action bar's default title in place.
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if(!TextUtils.isEmpty(title)) {
            ActionBar bar =  getAppCompatActionBar();
            if(bar != null) {
                bar.setTitle(title);
            }
        }

        // Applied whether or not a title was given, and skipped when the theme provides no action
        // bar.
        if(getAppCompatActionBar() != null) {
            getAppCompatActionBar().setExpandState(0);
            getAppCompatActionBar().setResizable(false);
        }

    }

    protected boolean isDarkTheme() {
        return CommonUtil.isDarkTheme(this);
    }

    /**
     * Does nothing when the container id holds no fragment.
     */
    protected void clearFragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(id);
        if(f != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            // The removal may be lost if the activity is restored from state saved before this
            // commit.
            transaction.commitAllowingStateLoss();
        }
    }

    protected void replaceFragment(int id, Fragment fragment) {
        replaceFragment(id, fragment, false);
    }

    /**
     * With backStack true, pressing Back undoes the replacement and brings back the previous
     * fragment.
     */
    protected void replaceFragment(int id, Fragment fragment, boolean backStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(id ,fragment);
        if(backStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void postIdle(MessageQueue.IdleHandler idleHandler) {
        Looper.getMainLooper();
        // The handler goes on the calling thread's queue, so call this from a thread with a
        // Looper, normally the main thread. It stays registered while its queueIdle returns true.
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Each part is added only when its text is non-empty, so a listener whose button text is empty
     * is dropped.
     */
    public void showDialog (String title, String message, String okButton, DialogInterface.OnClickListener positiveListener, String negButton, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
}

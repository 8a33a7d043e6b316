package com.miui.flow.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/**
 * Base of the XF screens that show one fragment in a container: the home, settings and the
 * identity-check pages. It sets up the action bar once the activity is created; subclasses add
 * their own action views by overriding customizeActionBar and calling super first.
 */
public class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customizeActionBar();
    }

    /**
     * Title from the launching intent's EXTRA_TITLE when it has one, a fixed (not expanding) bar,
     * and the up arrow only when needShowBack() holds.
     */
    protected void customizeActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
        actionBar.setExpandState(0);
        actionBar.setResizable(false);
        actionBar.setDisplayHomeAsUpEnabled(needShowBack());
    }

    /**
     * A screen that is the root of its task, opened from the launcher, a shortcut or a
     * notification, has no screen of this app to go back to.
     */
    protected boolean needShowBack() {
        return !isTaskRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void replaceFragment(int id, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();
    }

    /**
     * Removes the fragment shown in the container, if any.
     */
    protected void clearFragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(id);
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Runs the handler when the main thread's queue next goes idle; call it on the main thread.
     */
    public void postIdle(MessageQueue.IdleHandler idleHandler) {
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * A dialog with the given parts; a part whose text is null or empty is left out, buttons with
     * their listeners.
     */
    public void showDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener,
                           String negButton, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(okButton)) {
            builder.setPositiveButton(okButton, listener);
        }
        if (!TextUtils.isEmpty(negButton)) {
            builder.setNegativeButton(negButton, listener2);
        }
        builder.show();
    }
}

/*
 * Defers a fragment replacement. The constructor captures the fragment, container id and tag, and
 * run later swaps that fragment into the container through the activity's support fragment
 * manager.
 */
package com.miui.virtualsim.runnable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AppCompatActivity;

public class DelayedFragmentRunnable implements Runnable {

    private Fragment fragment;
    /**
     * Held weakly so that a pending runnable does not keep the activity alive. If the activity has
     * been collected by the time run is called, nothing happens.
     */
    private WeakReference<AppCompatActivity> mainActivity;
    private int containerId;
    private String tag;

    public DelayedFragmentRunnable(Fragment fragment, AppCompatActivity mainActivity, int containerId, String tag) {
        this.fragment = fragment;
        this.mainActivity = new WeakReference<>(mainActivity);
        this.containerId = containerId;
        this.tag = tag;
    }

    @Override
    public void run() {
        setBaseFragment(fragment, tag);
    }

    public void setBaseFragment(Fragment baseFragment, String tag) {
        if (mainActivity != null) {
            AppCompatActivity activity = mainActivity.get();
            // The transaction is skipped for a destroyed or finishing activity.
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(containerId, baseFragment, tag);
                transaction.commitAllowingStateLoss();
            }
        }
    }
}

/*
 * Hosts a single BusinessHomeFragment, found or added under a fixed tag in R.id.container. On
 * create, restart and each new intent, handleIntent hands the current intent's extras and data URI
 * to the fragment. A fragment that already exists is told to dispatchLazyLoad, and a new one is
 * added by a transaction. It also offers action bar expand and collapse, and finishPage for
 * IFinishListener callers.
 */
package com.mobile.businesshall.ui.main.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mobile.businesshall.R;
import com.mobile.businesshall.base.AbstractPaddingActivity;
import com.mobile.businesshall.base.BasePresenter;
import com.mobile.businesshall.common.interfaces.IFinishListener;

import miuix.appcompat.app.ActionBar;

public class BusinessHomeActivity extends AbstractPaddingActivity<BasePresenter> implements IFinishListener {

  private static final String fragmentTag = "TAG_BUSINESS_HALL";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bh_activity_blank);
    ActionBar actionBar = getAppCompatActionBar();
    if (actionBar != null) {
      actionBar.setExpandState(0, false, true);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setResizable(false);
      actionBar.setTitle(R.string.bh_app_name);
    }
    handleIntent(getIntent());
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Re-applies the latest intent (the launch one or the last delivered to onNewIntent), so its
    // extras and data reach the fragment again on every return.
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      setIntent(intent);
      handleIntent(intent);
    }
  }

  private void handleIntent(Intent intent) {
    boolean exists = true;
    // After recreation the fragment manager restores the fragment under this tag, so it is reused
    // rather than added a second time.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (fragment == null) {
      exists = false;
      fragment = new BusinessHomeFragment();
    }

    if (intent != null) {
      Bundle initialBundle = intent.getExtras();
      // Values are set before any transaction, so a new fragment already holds them when attached.
      // Null extras or URI leave earlier values on an existing fragment unchanged.
      if (initialBundle != null && fragment instanceof BusinessHomeFragment) {
        ((BusinessHomeFragment) fragment).setLaunchBundle(initialBundle);
      }
      Uri pendingUri = intent.getData();
      if (pendingUri != null && fragment instanceof BusinessHomeFragment) {
        ((BusinessHomeFragment) fragment).setPendingUri(pendingUri);
      }
    }

    // An existing fragment is not recreated, so it is asked to load again with the values just
    // set.
    if (exists) {
      if (fragment instanceof BusinessHomeFragment) {
        ((BusinessHomeFragment) fragment).dispatchLazyLoad();
      }
    } else {
      // Allowing state loss lets the add proceed when this runs after state was saved, such as
      // from onNewIntent.
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).commitAllowingStateLoss();
    }
  }

  @Override
  public void finishPage() {
    finish();
  }

  public void expandActionBar() {
    ActionBar actionBar = getAppCompatActionBar();
    if (actionBar != null) {
      actionBar.setExpandState(1);
    }
  }

  public void collapseActionBar() {
    ActionBar actionBar = getAppCompatActionBar();
    if (actionBar != null) {
      actionBar.setExpandState(0, false, true);
      actionBar.setResizable(false);
    }
  }
}

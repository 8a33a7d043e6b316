/*
 * Account operations: login or add an account via an activity, load credentials, expire the token
 * and clear cached state.
 */
package com.miui.virtualsim.account;

import android.app.Activity;

public interface IAccount {

    public void login(Activity activity);

    public void addAccount(Activity activity);

    public void obtainAccount();

    public void setTokenTimeout();

    public void clearAccountInfo();
}

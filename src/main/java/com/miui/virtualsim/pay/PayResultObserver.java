package com.miui.virtualsim.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen that starts payments: the pay flow starts the wallet or pay page through it and tells
 * it how the order went.
 */
public interface PayResultObserver {

    void _startActivity(Intent intent);

    void _startActivityForResult(Intent intent, int requestCode);

    /**
     * The activity the payment runs in, or null once it is gone.
     */
    Activity getObserverActivity();

    void onCreateOrderSuccess();

    void onCreateOrderFailure();

    void onPaySuccess();
}

package com.miui.virtualsim.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Pays a created order in the Mi wallet app. The wallet's cashier page gets the order JSON, and
 * an activity receives the wallet's answer in onActivityResult with the given request code. Where
 * the wallet is not installed, pay() throws ActivityNotFoundException.
 */
public class MiPay extends APaySdk {
    private static final String WALLET_PACKAGE = "com.mipay.wallet";

    private final Context mContext;
    private final String orderJson;
    private final int requestCode;

    public MiPay(Context context, String orderJson, int requestCode) {
        mContext = context;
        this.orderJson = orderJson;
        this.requestCode = requestCode;
    }

    @Override
    public void pay() {
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("app.mipay.com")
                .appendQueryParameter("id", "mipay.ucashier")
                .appendQueryParameter("order", orderJson)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(WALLET_PACKAGE);
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            throw new ActivityNotFoundException("No activity of " + WALLET_PACKAGE + " handles " + uri);
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            // Without an activity there is nobody to receive the result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

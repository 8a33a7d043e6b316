/*
 * Opens a web-view payment page for certain payment codes. pay checks the typeCode given to the
 * constructor, and only for PAY_TYPLE_CODA_ATM, PAY_TYPLE_CODA_ALFAMART or PAY_TYPLE_CODA_SEVEN
 * does it start CodaPayWebViewActivity with the stored url.
 */
package com.miui.virtualsim.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miui.virtualsim.ui.CodaPayWebViewActivity;
import com.miui.virtualsim.utils.VirtualSimConstants;

public class CodaPay extends APaySdk {
    private Context mContext;
    private String url;
    private int typeCode;

    public CodaPay(Context context, int typeCode, String url, String plmn, String operator, double priceValue, Class nextActClass) {
        mContext = context;
        this.typeCode = typeCode;
        this.url = url;
    }

    @Override
    public void pay() {
        if (Pay_TYPE_CODA_SDK == typeCode) {
        } else if (PAY_TYPLE_CODA_ATM == typeCode
            || PAY_TYPLE_CODA_ALFAMART == typeCode
            || PAY_TYPLE_CODA_SEVEN == typeCode
        ) {
            playATM(url);
        }
    }

    private void playATM(String url) {
        Intent intent = new Intent(mContext, CodaPayWebViewActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity; without it, startActivity throws.
        if(!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The launched activity gets the page address under "url" and the marker "codapay" under
        // "launchfrom".
        intent.putExtra("url", url);
        intent.putExtra("launchfrom", "codapay");
        mContext.startActivity(intent);
    }

    public static final int Pay_TYPE_CODA_SDK = 1;
    public static final int PAY_TYPLE_CODA_ATM = 220;
    public static final int PAY_TYPLE_CODA_ALFAMART = 221;
    public static final int PAY_TYPLE_CODA_SEVEN = 224;

    /**
     * Fixed once at class load from VirtualSimConstants.IS_ONLINE: "Production" when online,
     * otherwise "Sandbox".
     */
    public static String ENVIRONMENT = VirtualSimConstants.IS_ONLINE ? "Production" : "Sandbox";
    public static String CODE = "121212";
}

/*
 * Shows the charge web page for the sub-account named by the SUBMMID intent extra, and forwards
 * activity results to the inherited jsInterface so the page's payment flow can finish.
 */
package com.miui.flow.pay;

import android.content.Intent;

import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.net.XFWebViewActivity;
import com.miui.mimobile.utils.ApiUrls;

public class XFChargeActivity extends XFWebViewActivity {
    XFAccountSubInfo accountSubInfo;

    @Override
    public String getUrl() {
        // An unknown or missing id ends the activity and returns a null URL. Otherwise the id is
        // substituted into the chosen format string, which depends on whether the sub-account
        // canEnable().
        String subMmId = getIntent().getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID");
        accountSubInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
        if (accountSubInfo == null) {
            finish();
            return null;
        }

        String urlFormat;
        if (accountSubInfo.canEnable()) {
            urlFormat = ApiUrls.CHARGE_URL;
        } else {
            urlFormat = XFConstant.URL.chargeFrontEndUrl;
        }
        return String.format(urlFormat, subMmId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from XFPayH5Activity or the wallet app arrive here. XFJSInterfaceImpl ignores
        // any request code other than its own 1.
        jsInterface.onPayActivityResult(requestCode, resultCode);
    }
}

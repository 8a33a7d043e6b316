/*
 * Receives the outcome of a payment check: the server's JSON on success, or a failure.
 */
package com.miui.virtualsim.pay;

import org.json.JSONObject;

public interface OnPayResult {
    void onPaySuccess(JSONObject jsonObject);
    void onPayFail();
}

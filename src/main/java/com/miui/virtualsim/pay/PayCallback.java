package com.miui.virtualsim.pay;

import org.json.JSONObject;

/**
 * Implemented by the activity that buys through PayManager.purchase. PayManager calls it once
 * the server has confirmed the order, or once confirmation has failed.
 */
public interface PayCallback {
    /**
     * The server confirmed the payment; orderObj is its answer, with "simInfoId" of the new order.
     */
    void onPaySuccess(JSONObject orderObj);

    void onPayFail();
}

package com.miui.flow.pay;

import org.json.JSONObject;

/**
 * One recharge order started from the charge page: the product (sku) the user picked, how it is
 * paid, and what the server answered at each step. Status follows XFPayProduct: 0 new, 1 created,
 * 2 create failed, 3 paid in the pay app, 4 pay failed, 5 acknowledged, 6 ack failed, -1 cancelled.
 */
public class PayOrder {

    private final long skuId;
    private final String title;
    private final String activityId;
    private final int payType;

    private int status = XFPayProduct.STATUS_INIT;
    private int errorCode;
    private int reqCount;
    private String outOrderId;
    private String orderId;
    private long orderTime;
    private long fee;
    private JSONObject createOrderResult;

    /**
     * Same arguments as XFPayProduct: the sku, its title, the campaign the charge page runs (may
     * be empty) and XFPayProduct.PAY_TYPE_APP (wallet app) or PAY_TYPE_H5 (pay web page).
     */
    public PayOrder(long skuId, String title, String activityId, int payType) {
        this.skuId = skuId;
        this.title = title;
        this.activityId = activityId;
        this.payType = payType;
    }

    /**
     * Paid in the wallet app.
     */
    public PayOrder(long skuId, String title, String activityId) {
        this(skuId, title, activityId, XFPayProduct.PAY_TYPE_APP);
    }

    public long getSkuId() {
        return skuId;
    }

    public int getPayType() {
        return payType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * How many acknowledgement requests have been retried for this order.
     */
    public int getReqCount() {
        return reqCount;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    /**
     * The "result" object of the create-order response: what the pay app or pay page is given.
     */
    public void setCreateOrderResult(JSONObject createOrderResult) {
        this.createOrderResult = createOrderResult;
    }

    public JSONObject getOrderJson() {
        return createOrderResult;
    }

    /**
     * The name of the recharge, as the charge page titled it.
     */
    public String getChargeName() {
        return title;
    }

    /**
     * The amount charged, as acknowledged by the server.
     */
    public long getChargeAmount() {
        return fee;
    }

    /**
     * The balance the server expects after this recharge, 0 until the order is created.
     */
    public long getChargeBalance() {
        return createOrderResult == null ? 0L : createOrderResult.optLong("balance");
    }
}

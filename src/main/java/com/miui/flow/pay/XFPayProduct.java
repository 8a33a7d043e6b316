/*
 * Mutable record of one product purchase. The product id, name, activity id and pay type are fixed
 * at construction. Order ids, time, fee, order JSON, status and ack count are set afterwards. The
 * class never checks status values or the order in which they change; callers move status through
 * the STATUS_ constants.
 */
package com.miui.flow.pay;

import org.json.JSONObject;

public class XFPayProduct {

    /**
     * Apart from cancel (-1) and init (0), each stage uses an odd code for success and the next
     * even code for failure: create order 1/2, order processing 3/4, check 5/6.
     */
    public static final int STATUS_CANCEL = -1;//取消
    public static final int STATUS_INIT = 0;//初始化
    public static final int STATUS_CREATE_ORDER_SUCCESS = 1;//创建订单
    public static final int STATUS_CREATE_ORDER_FAIL = 2;//创建订单失败
    public static final int STATUS_ORDER_SUCCESS = 3;//订单处理成功
    public static final int STATUS_ORDER_FAIL = 4;//订单处理失败
    public static final int STATUS_CHECK_SUCCESS = 5;//校验成功
    public static final int STATUS_CHECK_FAIL = 6;//校验失败

    /**
     * The payType values stored by the constructors; this class reads them back only through
     * getPayType.
     */
    public static final int PAY_TYPE_APP = 0;
    public static final int PAY_TYPE_H5 = 1;

    /**
     * Every new product starts in STATUS_INIT until setStatus is called.
     */
    private int status = STATUS_INIT;
    private long productId;
    private String productName;
    private String activityId;
    private String outOrderId;
    private String orderId;
    private long orderTime;
    private long fee;
    private int payType;
    private JSONObject order;
    /**
     * Starts at 0. The class only stores the count, so any incrementing is done by callers through
     * setAckCount.
     */
    private int ackCount;

    public XFPayProduct(long productId, String productName, String activityId, int payType) {
        this.productName = productName;
        this.productId = productId;
        this.activityId = activityId;
        this.payType = payType;
    }

    /**
     * Defaults payType to PAY_TYPE_APP.
     */
    public XFPayProduct(long productId, String productName, String activityId) {
        this(productId, productName, activityId, PAY_TYPE_APP);
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getActivityId() {
        return activityId;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Accepts any int, so going from STATUS_CHECK_FAIL back to STATUS_INIT, for example, is not
     * rejected.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderTime(long time) {
        orderTime = time;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public long getFee() {
        return fee;
    }

    public void setOrder(JSONObject order) {
        this.order = order;
    }

    public JSONObject getOrder() {
        return order;
    }

    public void setAckCount(int ackCount) {
        this.ackCount = ackCount;
    }

    public int getAckCount() {
        return ackCount;
    }

}

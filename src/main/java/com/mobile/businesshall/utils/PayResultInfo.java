/*
 * An immutable holder of four order fields that can be written to a Parcel and read back, so it
 * can pass between pages as an extra. The Parcel constructor and writeToParcel must handle the
 * fields in the same order, and CREATOR rebuilds the object through that constructor. A new field
 * has to be added at the same position in both methods.
 */
package com.mobile.businesshall.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order a payment page was opened for. It travels as the "payResultInfo" extra to the web
 * page and back, and PayUtil.queryOrderAck asks the server about it.
 */
public class PayResultInfo implements Parcelable {
    private final String phoneNumber;
    private final String productType;
    private final String productOrderId;
    private final String channel;

    public PayResultInfo(String phoneNumber, String productType, String productOrderId, String channel) {
        this.phoneNumber = phoneNumber;
        this.productType = productType;
        this.productOrderId = productOrderId;
        this.channel = channel;
    }

    /**
     * Reads in the order writeToParcel writes: number, type, order id, channel; a null string
     * written comes back as null.
     */
    protected PayResultInfo(Parcel in) {
        phoneNumber = in.readString();
        productType = in.readString();
        productOrderId = in.readString();
        channel = in.readString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping two lines would swap values on
        // the way back, e.g. the product type would be read as the phone number.
        dest.writeString(phoneNumber);
        dest.writeString(productType);
        dest.writeString(productOrderId);
        dest.writeString(channel);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up the field named CREATOR to rebuild the object from a Parcel; newArray makes
     * typed arrays for array extras.
     */
    public static final Creator<PayResultInfo> CREATOR = new Creator<PayResultInfo>() {
        @Override
        public PayResultInfo createFromParcel(Parcel in) {
            return new PayResultInfo(in);
        }

        @Override
        public PayResultInfo[] newArray(int size) {
            return new PayResultInfo[size];
        }
    };
}

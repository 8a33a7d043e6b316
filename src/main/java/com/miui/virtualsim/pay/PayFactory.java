/*
 * Lazily created singleton that builds a new CodaPay or MiPay object for each request and calls
 * pay on it at once, so no payment object outlives the call.
 */
package com.miui.virtualsim.pay;

import android.content.Context;

public class PayFactory {
    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PayFactory instance;
    public static PayFactory getInstance() {
        if (null == instance) {
            synchronized (PayFactory.class) {
                if (null == instance) {
                    instance = new PayFactory();
                }
            }
        }
        return instance;
    }

    public void codaPlay(Context context, int typeCode, String url, String plmn, String operator, double priceValue, Class nextActClass) {
        CodaPay codaPay = new CodaPay(context, typeCode, url, plmn, operator, priceValue, nextActClass);
        codaPay.pay();
    }

    public void miPay(Context context, String orderJson, int indexPay) {
        MiPay miPay = new MiPay(context, orderJson, indexPay);
        miPay.pay();
    }
}

/*
 * Caches the tariff detail fetched from the server. On first access the constructor deserializes
 * JSON cached in ImsiPrefs with Gson, so a value can be available before any request.
 * requestTariffDetail posts to the server. On success both the raw JSON and the parsed object are
 * replaced. A VOLLEY_ERROR keeps the old cache, and any other failure erases it. Every outcome is
 * announced on EventBus with tariffDetailEventCode.
 */
package com.miui.mimobile.control;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.MmConstants;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MmTariffDetailMgr {
    /**
     * Preference key holding the raw response JSON, written on success and removed on a
     * server-side failure.
     */
    public static final String tariffDetailPrefKey = "com.miui.mimobile.pref.config.tariffDetail";
    public static final int tariffDetailEventCode = ("com.miui.mimobile.eventcode.config.tariffDetail").hashCode();
    /**
     * Null until a cached or successful response is parsed, and set back to null by a non-network
     * failure.
     */
    private MmTariffDetail tariffDetail;

    public static MmTariffDetailMgr getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final MmTariffDetailMgr INSTANCE = new MmTariffDetailMgr();
    }

    /**
     * Private, so it runs once, on the first getInstance call through the holder.
     */
    private MmTariffDetailMgr() {
        String jsonStr = ImsiPrefs.getString(tariffDetailPrefKey, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            tariffDetail = new Gson().fromJson(jsonStr, MmTariffDetail.class);
        }
    }

    public MmTariffDetail getTariffDetail() {
        return tariffDetail;
    }

    private void handleResponse(JSONObject jsonData) {
        onRequestResult(0, null, jsonData);
    }

    public void requestTariffDetail() {
        CustomRequestMgr.send(Method.POST, ApiUrls.TARIFF_DETAIL, false, this::handleResponse, this::onRequestResult, null);
    }

    /**
     * Code 0 dereferences result, so it must be non-null on success. A network-level failure
     * leaves both the stored JSON and the field as they were, while any other non-zero code clears
     * both. The event is posted in every case.
     */
    private void onRequestResult(int retCode, String msg, JSONObject result) {
        if (retCode == 0) {
            ImsiPrefs.putString(tariffDetailPrefKey, result.toString());
            tariffDetail = new Gson().fromJson(result.toString(), MmTariffDetail.class);
        } else if (retCode != MmConstants.AppCode.VOLLEY_ERROR) {
            ImsiPrefs.remove(tariffDetailPrefKey);
            tariffDetail = null;
        }
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(tariffDetailEventCode, retCode, msg, result));
    }

    /**
     * Gson fills these fields by matching JSON key names, and any key missing from the response
     * leaves its field at 0 or null.
     */
    public class MmTariffDetail {
        private long flow;
        private String desc;
        private String tariffDesc;
        private long price;
        private long testPrice;
        private long whitePrice;

        public long getFlow() {
            return flow;
        }

        public void setFlow(long flow) {
            this.flow = flow;
        }

        public String getTariffDesc() {
            return tariffDesc;
        }

        public void setTariffDesc(String tariffDesc) {
            this.tariffDesc = tariffDesc;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public long getPrice() {
            return price;
        }

        public void setWhitePrice(long whitePrice) {
            this.whitePrice = whitePrice;
        }

        public long getWhitePrice() {
            return whitePrice;
        }

        public void setTestPrice(long testPrice) {
            this.testPrice = testPrice;
        }

        public long getTestPrice() {
            return testPrice;
        }
    }
}

package com.miui.flow.account;

import com.miui.flow.product.XFProductInfo;
import com.miui.flow.product.XFProductMgr;
import com.miui.flow.util.XFDiversionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The XF account as the account-status call returns it: the account id (mmId), the sub accounts
 * (one per ordered product), the products offered to it, its transfer key and the home notice.
 * Products are resolved through XFProductMgr, so the product list must be loaded before parsing;
 * entries naming an unknown product are skipped.
 */
public class XFAccountInfo {

    private final long mmId;
    private List<XFAccountSubInfo> subInfos = Collections.emptyList();
    private List<XFProductInfo> productInfos = Collections.emptyList();
    private List<String> accessCodes = Collections.emptyList();
    private String transferKey;
    private XFDiversionHelper.Diversion noticeInfo;

    private XFAccountInfo(long mmId) {
        this.mmId = mmId;
    }

    /**
     * -1 when the server gave no account id.
     */
    public long getMmId() {
        return mmId;
    }

    /**
     * An account id from the server means the Xiaomi account is registered for XF.
     */
    public boolean isLoggedIn() {
        return mmId > 0;
    }

    public List<XFAccountSubInfo> getSubInfos() {
        return subInfos;
    }

    /**
     * Replaces the whole list; XFAccountMgr swaps in a new list instead of changing the old one.
     */
    public void setSubInfos(List<XFAccountSubInfo> subInfos) {
        this.subInfos = subInfos == null ? Collections.<XFAccountSubInfo>emptyList() : subInfos;
    }

    public List<XFAccountSubInfo> getSubInfoList() {
        return subInfos;
    }

    public List<XFProductInfo> getProductInfos() {
        return productInfos;
    }

    public List<String> getAccessCodes() {
        return accessCodes;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public XFDiversionHelper.Diversion getNoticeInfo() {
        return noticeInfo;
    }

    /**
     * The home notice, shown as the banner line above the cards; null when the server sent none.
     */
    public XFDiversionHelper.Diversion getBanner() {
        return noticeInfo;
    }

    /**
     * Parses the "result" object of the account-status response. A null object gives an empty
     * account with mmId -1.
     */
    public static XFAccountInfo parse(JSONObject result) {
        if (result == null) {
            return new XFAccountInfo(-1L);
        }
        XFAccountInfo info = new XFAccountInfo(result.optLong("mmId", -1L));
        info.transferKey = result.optString("transferKey");

        JSONArray subArray = result.optJSONArray("subInfoList");
        int subCount = subArray == null ? 0 : subArray.length();
        List<XFAccountSubInfo> subInfos = new ArrayList<>(subCount);
        for (int i = 0; i < subCount; i++) {
            JSONObject subJson = subArray.optJSONObject(i);
            if (subJson == null) {
                continue;
            }
            XFAccountSubInfo subInfo = XFAccountSubInfo.parse(subJson);
            if (subInfo != null) {
                subInfos.add(subInfo);
            }
        }
        info.subInfos = subInfos;

        JSONArray productArray = result.optJSONArray("productIdList");
        int productCount = productArray == null ? 0 : productArray.length();
        List<XFProductInfo> productInfos = new ArrayList<>(productCount);
        for (int i = 0; i < productCount; i++) {
            XFProductInfo productInfo = XFProductMgr.getInstance().findProductInfoById(productArray.optString(i));
            if (productInfo != null) {
                productInfos.add(productInfo);
            }
        }
        info.productInfos = productInfos;

        JSONArray codeArray = result.optJSONArray("accessCodes");
        int codeCount = codeArray == null ? 0 : codeArray.length();
        List<String> accessCodes = new ArrayList<>(codeCount);
        for (int i = 0; i < codeCount; i++) {
            accessCodes.add(codeArray.optString(i));
        }
        info.accessCodes = accessCodes;

        JSONObject notice = result.optJSONObject("noticeInfo");
        if (notice != null && notice.optString("title").length() > 0) {
            info.noticeInfo = new XFDiversionHelper().createDiversion(notice.optString("title"),
                    notice.optString("action"), notice.optInt("actionType", XFDiversionHelper.TYPE_INTERNAL));
        }
        return info;
    }
}

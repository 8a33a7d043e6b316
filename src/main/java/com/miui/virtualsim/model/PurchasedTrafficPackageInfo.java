/*
 * Holds one purchased package order, filled either from a server JSON object by parse or field by
 * field through the setters. parse uses optX defaults, so missing keys become 0, empty strings or
 * false, except simInfoId (-1), thisModel (1) and limitStatus (null). The three array-valued
 * fields are normalized to JSON array text by arrayText and read back as lists by toList.
 * getImsiList, contains, getAvailableImsi and getDataUsage build on that IMSI list. formatTime and
 * getBuyTimeLongToHour work on the millisecond time fields, and several accessors do not match
 * their field names (getBuyTimeStr, getValidEndTimeStr).
 */
package com.miui.virtualsim.model;

import android.text.TextUtils;

import com.miui.virtualsim.datastatistic.StatisticTrafficUtils;
import com.miui.virtualsim.utils.TrustedTimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One purchased roaming package (an order) as the bills API returns it and the bills table keeps
 * it. Field names are the server's keys and the table's columns. imsi, mccMnc and refundReason
 * hold JSON arrays.
 */
public class PurchasedTrafficPackageInfo {
    /**
     * Only these two negative codes make isValidPackageInfo false; any other simStatus, including
     * 0 when the key is missing, counts as valid.
     */
    public static final int SIM_PAY_ERROR = -3;
    public static final int SIM_WAITING_PAY = -2;

    private long id;
    private long simInfoId;
    private long useStartTime;
    private long useEndTime;
    private long remainTime;
    /**
     * Text as sent, kept apart from validEndTimeLong; parse copies both and nothing here converts
     * one into the other.
     */
    private String validEndTime;
    private String areaName;
    private String productTypeName;
    private String productType;
    /**
     * Always JSON array text after parse, because arrayText normalizes it; setMccMnc stores
     * whatever it is given.
     */
    private String mccMnc;
    private long unitPrice;
    private String unitPriceString;
    private String productName;
    private int simStatus;
    private String simStatusStr;
    /**
     * buyTime and buyTimeLong are copied independently from two keys; getBuyTimeLongToHour uses
     * only the number.
     */
    private String buyTime;
    private long buyTimeLong;
    private String orderAmount;
    private String countryIconUrl;
    private String countryBackgroundUrl;
    private long remainTimeLong;
    private String remainDesc;
    private long remainTraffic;
    private long totalTraffic;
    private String productInstruction;
    private String operatorName;
    private long validEndTimeLong;
    private String baseOperator;
    private String networkType;
    private String instructionTitle;
    private int refundable;
    private String refundReason;
    /**
     * JSON array text read through toList; a value that is not an array still yields a one-item
     * list there.
     */
    private String imsi;
    private int isCall;
    /**
     * The server's figure; getDataUsage computes usage on this phone separately, and nothing here
     * compares the two.
     */
    private long usedTraffic;
    private String containAreaList;
    private String networkTypeDesc;
    private String trafficKeyWord;
    private String trafficDesc;
    private String validTimeDesc;
    private String callDesc;
    private String callTime;
    private String callCost;
    private String moneyUnit;
    private int payType;
    private String payUrl;
    private String orderId;
    private String payName;
    private int isBillSelf;
    private String homeBackgroundUrl;
    private int orderType;
    private int testOrder;
    private String testDownloadUrl;
    private long limitSpeedSize;
    private String apn;
    private String userId;
    /**
     * 1 means the order belongs to this phone model (see isThisModel); parse defaults a missing
     * key to 1, but the constructor leaves 0.
     */
    private int thisModel;
    private String model;
    private String areaId;
    private int totalBuyDays;
    private int includeDaysNum;
    private int buyProductNum;
    private long limitTrafficSize;
    private String recoveryType;
    /**
     * A boxed Integer so that "not sent" (null) stays distinct from 0.
     */
    private Integer limitStatus;
    private String homeAreaIcon;
    // Sent by the server but not kept in the bills table
    private boolean hasFeedback;
    /**
     * feedbackUrl, hasRepurchase and forceCancelDesc have no setters, so only parse fills them; an
     * object built with the constructor keeps null or false.
     */
    private String feedbackUrl;
    private boolean hasRepurchase;
    private String forceCancelDesc;

    /**
     * Leaves every field at its Java default (0, null, false), unlike parse; strings stay null
     * rather than empty until a setter runs.
     */
    public PurchasedTrafficPackageInfo() {
    }

    /**
     * json must not be null. Each optString gives "" and each optLong or optInt gives 0 when the
     * key is missing or the value cannot be converted.
     */
    public static PurchasedTrafficPackageInfo parse(JSONObject json) {
        PurchasedTrafficPackageInfo info = new PurchasedTrafficPackageInfo();
        // -1 marks a missing simInfoId, which keeps it apart from the 0 a constructor-built object
        // holds.
        info.simInfoId = json.optLong("simInfoId", -1);
        info.useStartTime = json.optLong("useStartTime");
        info.useEndTime = json.optLong("useEndTime");
        info.remainTime = json.optLong("remainTime");
        info.validEndTime = json.optString("validEndTime");
        info.areaName = json.optString("areaName");
        info.productTypeName = json.optString("productTypeName");
        info.productType = json.optString("productType");
        // mccMnc, refundReason and imsi go through arrayText, so they are stored as array text
        // whether the server sent an array, a comma list or nothing.
        info.mccMnc = arrayText(json, "mccMnc");
        info.unitPrice = json.optLong("unitPrice");
        info.unitPriceString = json.optString("unitPriceString");
        info.productName = json.optString("productName");
        info.simStatus = json.optInt("simStatus");
        info.simStatusStr = json.optString("simStatusStr");
        info.buyTime = json.optString("buyTime");
        info.buyTimeLong = json.optLong("buyTimeLong");
        info.orderAmount = json.optString("orderAmount");
        info.countryIconUrl = json.optString("countryIconUrl");
        info.countryBackgroundUrl = json.optString("countryBackgroundUrl");
        info.remainTimeLong = json.optLong("remainTimeLong");
        info.remainDesc = json.optString("remainDesc");
        info.remainTraffic = json.optLong("remainTraffic");
        info.totalTraffic = json.optLong("totalTraffic");
        info.productInstruction = json.optString("productInstruction");
        info.operatorName = json.optString("operatorName");
        info.validEndTimeLong = json.optLong("validEndTimeLong");
        info.baseOperator = json.optString("baseOperator");
        info.networkType = json.optString("networkType");
        info.instructionTitle = json.optString("instructionTitle");
        info.refundable = json.optInt("refundable");
        info.refundReason = arrayText(json, "refundReason");
        info.imsi = arrayText(json, "imsi");
        info.isCall = json.optInt("isCall");
        info.usedTraffic = json.optLong("usedTraffic");
        info.containAreaList = json.optString("containAreaList");
        info.networkTypeDesc = json.optString("networkTypeDesc");
        info.trafficKeyWord = json.optString("trafficKeyWord");
        info.trafficDesc = json.optString("trafficDesc");
        info.validTimeDesc = json.optString("validTimeDesc");
        info.callDesc = json.optString("callDesc");
        info.callTime = json.optString("callTime");
        info.callCost = json.optString("callCost");
        info.moneyUnit = json.optString("moneyUnit");
        info.payType = json.optInt("payType");
        info.payUrl = json.optString("payUrl");
        info.orderId = json.optString("orderId");
        info.payName = json.optString("payName");
        info.isBillSelf = json.optInt("isBillSelf");
        info.homeBackgroundUrl = json.optString("homeBackgroundUrl");
        info.orderType = json.optInt("orderType");
        info.testOrder = json.optInt("testOrder");
        info.testDownloadUrl = json.optString("testDownloadUrl");
        info.limitSpeedSize = json.optLong("limitSpeedSize");
        info.apn = json.optString("apn");
        info.userId = json.optString("userId");
        // Defaults to 1, so an order without the key is treated as this model by isThisModel.
        info.thisModel = json.optInt("thisModel", 1);
        info.model = json.optString("model");
        info.areaId = json.optString("areaId");
        info.totalBuyDays = json.optInt("totalBuyDays");
        info.includeDaysNum = json.optInt("includeDaysNum");
        info.buyProductNum = json.optInt("buyProductNum");
        info.limitTrafficSize = json.optLong("limitTrafficSize");
        info.recoveryType = json.optString("recoveryType");
        // The has check is needed because optInt alone would turn "absent" into 0. The conditional
        // has type Integer, so the null branch never unboxes; a present but non-numeric value
        // still becomes 0.
        info.limitStatus = json.has("limitStatus") ? json.optInt("limitStatus") : null;
        info.homeAreaIcon = json.optString("homeAreaIcon");
        // optBoolean gives true only for a boolean true or the text "true" in any case; anything
        // else is false.
        info.hasFeedback = json.optBoolean("hasFeedback");
        info.feedbackUrl = json.optString("feedbackUrl");
        info.hasRepurchase = json.optBoolean("hasRepurchase");
        info.forceCancelDesc = json.optString("forceCancelDesc");
        return info;
    }

    /**
     * A JSON array field as text; a plain string value becomes a one-element array.
     */
    private static String arrayText(JSONObject json, String key) {
        // opt yields Java null for a missing key and JSONObject.NULL for an explicit JSON null;
        // both become "[]".
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return new JSONArray().toString();
        }
        // A real array is returned in its compact text form, unchanged otherwise.
        if (value instanceof JSONArray) {
            return value.toString();
        }
        String text = value.toString();
        // Text that already starts with "[" is passed through without being parsed; toList deals
        // with it later and falls back to the whole text if it is not a valid array.
        if (text.startsWith("[")) {
            return text;
        }
        // Anything else, a number included, is split on commas, trimmed and stripped of empty
        // pieces: "x , y," becomes ["x","y"], and "" becomes "[]".
        JSONArray array = new JSONArray();
        for (String item : text.split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                array.put(item.trim());
            }
        }
        return array.toString();
    }

    /**
     * The reverse of arrayText: null or empty input gives an empty list, and empty items in the
     * array are dropped.
     */
    private static ArrayList<String> toList(String jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(jsonArray)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            // Text that does not parse as an array becomes the only item, so a plain value set
            // through a setter still reads as a one-item list.
            list.add(jsonArray);
        }
        return list;
    }

    /**
     * Zero or negative times show as "" so unset fields print blank. A new formatter per call
     * shares no SimpleDateFormat state between threads, and the output follows the default locale
     * and time zone.
     */
    private static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A new list is parsed from imsi on each call, so loops that call it repeatedly parse it each
     * time.
     */
    public ArrayList<String> getImsiList() {
        return toList(imsi);
    }

    /**
     * Null or empty input returns false before any parsing; the match is an exact string
     * comparison against each IMSI.
     */
    public boolean contains(String imsiValue) {
        return !TextUtils.isEmpty(imsiValue) && getImsiList().contains(imsiValue);
    }

    /**
     * The first IMSI of the order whose SIM data is on this phone, or null. It reads the secure
     * store, so it must not run on the main thread.
     */
    public String getAvailableImsi() {
        // When several IMSIs are present, their order in the array decides which one is returned.
        for (String imsiValue : getImsiList()) {
            if (SimInfoList.getSimInfo(imsiValue) != null) {
                return imsiValue;
            }
        }
        return null;
    }

    /**
     * Bytes used on this phone by the order's IMSIs since the order started.
     */
    public long getDataUsage() {
        // A start time of 0 or less means the order has not started, so no statistics query is
        // made. The end of the range is the trusted time, not the system clock.
        if (useStartTime <= 0) {
            return 0;
        }
        return StatisticTrafficUtils.getDataUsageByFromTo(getImsiList(), useStartTime,
                TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    /**
     * Paid and not cancelled by a failed or pending payment.
     */
    public boolean isValidPackageInfo() {
        // A status of 0 from a missing key also passes.
        return simStatus != SIM_PAY_ERROR && simStatus != SIM_WAITING_PAY;
    }

    public boolean isThisModel() {
        // Any value other than 1 gives false, including the 0 a constructor-built object holds
        // before setThisModel.
        return thisModel == 1;
    }

    /**
     * The buy time rounded down to the hour.
     */
    public long getBuyTimeLongToHour() {
        // The hour is 3,600,000 ms; for 7,300,000 the remainder is 100,000, giving 7,200,000.
        // Rounding is on the epoch value, so in zones with a non-whole-hour offset it does not
        // land on a local hour.
        return buyTimeLong - buyTimeLong % (60 * 60 * 1000L);
    }

    public ArrayList<String> getRefundReasonList() {
        return toList(refundReason);
    }

    /**
     * Gives "" when useStartTime is 0 or less.
     */
    public String getUseStartTimeStr() {
        return formatTime(useStartTime);
    }

    /**
     * Gives "" when useEndTime is 0 or less.
     */
    public String getUseEndTimeStr() {
        return formatTime(useEndTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Boxes the primitive field, so the result is never null; it is -1 after parse when the key
     * was missing.
     */
    public Long getSimInfoId() {
        return simInfoId;
    }

    public void setSimInfoId(long simInfoId) {
        this.simInfoId = simInfoId;
    }

    public long getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(long useStartTime) {
        this.useStartTime = useStartTime;
    }

    public long getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(long useEndTime) {
        this.useEndTime = useEndTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * Reads the validEndTime field, which holds text despite the accessor name.
     */
    public String getValidEndTimeStr() {
        return validEndTime;
    }

    /**
     * Stores the text as given; validEndTimeLong is not updated.
     */
    public void setValidEndTimeStr(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * The PLMN codes the order covers, as a JSON array string.
     */
    public String getMccMnc() {
        return mccMnc;
    }

    /**
     * Stored as given, without arrayText normalization; getMccMnc returns exactly this.
     */
    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUnitPriceString() {
        return unitPriceString;
    }

    public void setUnitPriceString(String unitPriceString) {
        this.unitPriceString = unitPriceString;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSimStatus() {
        return simStatus;
    }

    public void setSimStatus(int simStatus) {
        this.simStatus = simStatus;
    }

    public String getSimStatusStr() {
        return simStatusStr;
    }

    public void setSimStatusStr(String simStatusStr) {
        this.simStatusStr = simStatusStr;
    }

    /**
     * Reads the buyTime field.
     */
    public String getBuyTimeStr() {
        return buyTime;
    }

    /**
     * Does not touch buyTimeLong, so the two can disagree after a set.
     */
    public void setBuyTimeStr(String buyTime) {
        this.buyTime = buyTime;
    }

    public long getBuyTimeLong() {
        return buyTimeLong;
    }

    public void setBuyTimeLong(long buyTimeLong) {
        this.buyTimeLong = buyTimeLong;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCountryIconUrl() {
        return countryIconUrl;
    }

    public void setCountryIconUrl(String countryIconUrl) {
        this.countryIconUrl = countryIconUrl;
    }

    public String getCountryBackgroundUrl() {
        return countryBackgroundUrl;
    }

    public void setCountryBackgroundUrl(String countryBackgroundUrl) {
        this.countryBackgroundUrl = countryBackgroundUrl;
    }

    public long getRemainTimeLong() {
        return remainTimeLong;
    }

    public void setRemainTimeLong(long remainTimeLong) {
        this.remainTimeLong = remainTimeLong;
    }

    public String getRemainDesc() {
        return remainDesc;
    }

    public void setRemainDesc(String remainDesc) {
        this.remainDesc = remainDesc;
    }

    /**
     * KB left, as counted by the server.
     */
    public long getRemainTraffic() {
        return remainTraffic;
    }

    public void setRemainTraffic(long remainTraffic) {
        this.remainTraffic = remainTraffic;
    }

    /**
     * KB the package holds.
     */
    public long getTotalTraffic() {
        return totalTraffic;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public String getProductInstruction() {
        return productInstruction;
    }

    public void setProductInstruction(String productInstruction) {
        this.productInstruction = productInstruction;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public long getValidEndTimeLong() {
        return validEndTimeLong;
    }

    public void setValidEndTimeLong(long validEndTimeLong) {
        this.validEndTimeLong = validEndTimeLong;
    }

    public String getBaseOperator() {
        return baseOperator;
    }

    public void setBaseOperator(String baseOperator) {
        this.baseOperator = baseOperator;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getInstructionTitle() {
        return instructionTitle;
    }

    public void setInstructionTitle(String instructionTitle) {
        this.instructionTitle = instructionTitle;
    }

    public int getRefundable() {
        return refundable;
    }

    public void setRefundable(int refundable) {
        this.refundable = refundable;
    }

    /**
     * Raw JSON array text; getRefundReasonList gives the parsed items.
     */
    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    /**
     * The order's IMSIs as a JSON array string.
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * Stored as given, with no normalization; toList still turns a plain value into one IMSI.
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public long getUsedTraffic() {
        return usedTraffic;
    }

    public void setUsedTraffic(long usedTraffic) {
        this.usedTraffic = usedTraffic;
    }

    public String getContainAreaList() {
        return containAreaList;
    }

    public void setContainAreaList(String containAreaList) {
        this.containAreaList = containAreaList;
    }

    public String getNetworkTypeDesc() {
        return networkTypeDesc;
    }

    public void setNetworkTypeDesc(String networkTypeDesc) {
        this.networkTypeDesc = networkTypeDesc;
    }

    public String getTrafficKeyWord() {
        return trafficKeyWord;
    }

    public void setTrafficKeyWord(String trafficKeyWord) {
        this.trafficKeyWord = trafficKeyWord;
    }

    public String getTrafficDesc() {
        return trafficDesc;
    }

    public void setTrafficDesc(String trafficDesc) {
        this.trafficDesc = trafficDesc;
    }

    public String getValidTimeDesc() {
        return validTimeDesc;
    }

    public void setValidTimeDesc(String validTimeDesc) {
        this.validTimeDesc = validTimeDesc;
    }

    public String getCallDesc() {
        return callDesc;
    }

    public void setCallDesc(String callDesc) {
        this.callDesc = callDesc;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallCost() {
        return callCost;
    }

    public void setCallCost(String callCost) {
        this.callCost = callCost;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public void setMoneyUnit(String moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public int getIsBillSelf() {
        return isBillSelf;
    }

    public void setIsBillSelf(int isBillSelf) {
        this.isBillSelf = isBillSelf;
    }

    public String getHomeBackgroundUrl() {
        return homeBackgroundUrl;
    }

    public void setHomeBackgroundUrl(String homeBackgroundUrl) {
        this.homeBackgroundUrl = homeBackgroundUrl;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getTestOrder() {
        return testOrder;
    }

    public void setTestOrder(int testOrder) {
        this.testOrder = testOrder;
    }

    public String getTestDownloadUrl() {
        return testDownloadUrl;
    }

    public void setTestDownloadUrl(String testDownloadUrl) {
        this.testDownloadUrl = testDownloadUrl;
    }

    public long getLimitSpeedSize() {
        return limitSpeedSize;
    }

    public void setLimitSpeedSize(long limitSpeedSize) {
        this.limitSpeedSize = limitSpeedSize;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getThisModel() {
        return thisModel;
    }

    public void setThisModel(int thisModel) {
        this.thisModel = thisModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getTotalBuyDays() {
        return totalBuyDays;
    }

    public void setTotalBuyDays(int totalBuyDays) {
        this.totalBuyDays = totalBuyDays;
    }

    public int getIncludeDaysNum() {
        return includeDaysNum;
    }

    public void setIncludeDaysNum(int includeDaysNum) {
        this.includeDaysNum = includeDaysNum;
    }

    public int getBuyProductNum() {
        return buyProductNum;
    }

    public void setBuyProductNum(int buyProductNum) {
        this.buyProductNum = buyProductNum;
    }

    public long getLimitTrafficSize() {
        return limitTrafficSize;
    }

    public void setLimitTrafficSize(long limitTrafficSize) {
        this.limitTrafficSize = limitTrafficSize;
    }

    public String getRecoveryType() {
        return recoveryType;
    }

    public void setRecoveryType(String recoveryType) {
        this.recoveryType = recoveryType;
    }

    /**
     * 1 while the speed is limited; null when the server did not say.
     */
    public Integer getLimitStatus() {
        return limitStatus;
    }

    /**
     * null means the server did not report a status.
     */
    public void setLimitStatus(Integer limitStatus) {
        this.limitStatus = limitStatus;
    }

    public String getHomeAreaIcon() {
        return homeAreaIcon;
    }

    public void setHomeAreaIcon(String homeAreaIcon) {
        this.homeAreaIcon = homeAreaIcon;
    }

    public boolean isHasFeedback() {
        return hasFeedback;
    }

    /**
     * The only one of the four unstored fields with a setter.
     */
    public void setHasFeedback(boolean hasFeedback) {
        this.hasFeedback = hasFeedback;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public boolean isHasRepurchase() {
        return hasRepurchase;
    }

    public String getForceCancelDesc() {
        return forceCancelDesc;
    }
}

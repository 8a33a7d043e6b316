/*
 * Models a traffic package offered for purchase: product identity and type, operator and network,
 * price description, unit price and pay type. It also holds a list of per-purchase prices and a
 * list of tax entries. parse fills the top-level fields, then builds each Price with its own tax
 * list where one is present, and finally the package-level tax list. Both tax lists come from the
 * shared helper getTaxInfoGroup. Price and TaxInfoGroup are inner classes, so each one is created
 * through the package instance being parsed.
 */
package com.miui.virtualsim.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPackageInfo implements Serializable {
    /**
     * A fixed value rather than a computed one, so serialized instances keep the same stream
     * version when the class is recompiled. Changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1;
    private long productId;
    private String productName;
    private String productType;
    private String productTypeName;
    private String operatorType;
    private String networkType;
    private String priceDesc;
    private String productDescription;
    private String activityType;
    private long unitPrice;
    private int payType;
    private ArrayList<Price> priceList;
    private ArrayList<TaxInfoGroup> taxInfoGroup;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Covers only the first five identity fields and joins them with no separator. For example,
     * productId 7 and productName A give productId=7productName=A, followed by the rest.
     */
    @Override
    public String toString() {
        return ("productId=" + productId
                + "productName=" + productName
                + "productType=" + productType
                + "productTypeName=" + productTypeName
                + "operatorType=" + operatorType);
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getProductDescription() {
        return productDescription; //流量信息
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public ArrayList<Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(ArrayList<Price> priceList) {
        this.priceList = priceList;
    }

    public ArrayList<TaxInfoGroup> getTaxInfoGroup() {
        return taxInfoGroup;
    }

    public void setTaxInfoGroup(ArrayList<TaxInfoGroup> taxInfoGroup) {
        this.taxInfoGroup = taxInfoGroup;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /**
     * One purchase option of the package. Its JSON must carry buyNum and priceDesc, while
     * unitPrice falls back to 0.
     */
    public class Price implements Serializable {
        public String buyNum; //购买月份
        public String priceDesc; //购买月份价格描述
        public long unitPrice; //原价
        /**
         * Null unless this price's own JSON object has a taxInfoGroup key.
         */
        public ArrayList<TaxInfoGroup> taxInfoGroup;
    }

    /**
     * One entry with a pay name, a tax string and a pay id. Parsing never sets isChecked, so it
     * starts false.
     */
    public class TaxInfoGroup implements Serializable {
        public boolean isChecked;
        public String payName;
        public String tax;
        public int payId;
    }

    /**
     * productTypeName is read with getString, so if it is absent a JSONException is thrown, caught
     * at the end, and the method returns null.
     */
    public static TrafficPackageInfo parse(JSONObject jsonObject) {

        try {
            TrafficPackageInfo trafficPackageInfo = new TrafficPackageInfo();
            // productId is read as a string and passed to Long.parseLong, so a numeric 12345 gives
            // "12345" and then 12345L. The value must be present and numeric, because parseLong
            // throws NumberFormatException, which is not a JSONException, on anything else.
            trafficPackageInfo.setProductId(Long.parseLong(jsonObject.optString("productId")));
            trafficPackageInfo.setProductName(jsonObject.optString("productName"));
            trafficPackageInfo.setProductType(jsonObject.optString("productType"));
            trafficPackageInfo.setProductTypeName(jsonObject.getString("productTypeName"));
            trafficPackageInfo.setOperatorType(jsonObject.optString("operatorType"));
            trafficPackageInfo.setNetworkType(jsonObject.optString("networkType"));
            trafficPackageInfo.setPriceDesc(jsonObject.optString("priceDesc"));
            trafficPackageInfo.setProductDescription(jsonObject.optString("productDescription"));
            trafficPackageInfo.setActivityType(jsonObject.optString("activityType"));
            trafficPackageInfo.setUnitPrice(jsonObject.optLong("unitPrice"));
            trafficPackageInfo.setPayType(jsonObject.optInt("payType"));

            // priceList stays null when the key is absent, and becomes an empty list when the key
            // is present but its value is not an array.
            if (jsonObject.has("priceList")) {

                ArrayList<Price> priceList = new ArrayList<Price>();
                JSONArray jsonArray = jsonObject.optJSONArray("priceList");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        Price item_price = trafficPackageInfo.new Price();
                        // getString makes buyNum and priceDesc required: if one is missing in any
                        // element, the whole package fails, not just that price.
                        item_price.buyNum = item.getString("buyNum");
                        item_price.priceDesc = item.getString("priceDesc");
                        item_price.unitPrice = item.optLong("unitPrice");
                        priceList.add(item_price);
                        if (item.has("taxInfoGroup")) {
                            item_price.taxInfoGroup = getTaxInfoGroup(trafficPackageInfo, item);
                        }
                    }
                }
                trafficPackageInfo.setPriceList(priceList);
            }
            // The package-level tax list is read from the top-level object with the same helper
            // used for each price, so both lists have the same shape.
            if (jsonObject.has("taxInfoGroup")) {
                trafficPackageInfo.setTaxInfoGroup(getTaxInfoGroup(trafficPackageInfo, jsonObject));
            }
            return trafficPackageInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the taxInfoGroup array from whichever object it is given, either the package JSON or
     * one price element. Each entry is built through trafficPackageInfo because TaxInfoGroup is an
     * inner class. A value that isn't an array gives an empty list. A missing payName or tax
     * becomes an empty string, and a missing payId becomes 0.
     */
    private static ArrayList<TrafficPackageInfo.TaxInfoGroup> getTaxInfoGroup(TrafficPackageInfo trafficPackageInfo,
            JSONObject item) throws JSONException {

        ArrayList<TaxInfoGroup> taxInfoGroup = new ArrayList<TaxInfoGroup>();

        JSONArray jsonArrayTax = item.optJSONArray("taxInfoGroup");
        if (jsonArrayTax != null) {
            for (int i = 0; i < jsonArrayTax.length(); i++) {
                JSONObject tax = (JSONObject) jsonArrayTax.get(i);
                TaxInfoGroup item_taxInfoGroup = trafficPackageInfo.new TaxInfoGroup();
                item_taxInfoGroup.payName = tax.optString("payName");
                item_taxInfoGroup.tax = tax.optString("tax");
                item_taxInfoGroup.payId = tax.optInt("payId");
                taxInfoGroup.add(item_taxInfoGroup);
            }
        }
        return taxInfoGroup;
    }
}

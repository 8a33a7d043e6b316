/*
 * Models a group of purchasable products of one type: the group's tag, activity label and prices,
 * and for each product its own price list and mcc strings. parse is the only builder here. It
 * walks the JSON object top-down, filling the group fields first and then the nested Product and
 * Price objects. Product and Price are inner classes, so each one is created through the group
 * instance and keeps a reference to it. A JSONException from any required key aborts the whole
 * parse and yields null rather than a partial group.
 */
package com.miui.virtualsim.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroupInfo implements Serializable {
    private String productType;
    private String productTypeName;
    private String tagDesc;
    private String tagColor;
    private String networkType;
    private String superProductName;
    private String productDescription;
    private String activityDesc;
    private String activityColor;
    private String originalPrice;
    private String presentPrice;
    private int payType;
    /**
     * Stays null when the JSON has no products key. When the key exists but its value isn't an
     * array, parse sets an empty list instead.
     */
    private ArrayList<Product> products;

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

    public String getTagDesc() {
        return tagDesc;
    }

    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSuperProductName() {
        return superProductName;
    }

    public void setSuperProductName(String superProductName) {
        this.superProductName = superProductName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityColor() {
        return activityColor;
    }

    public void setActivityColor(String activityColor) {
        this.activityColor = activityColor;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getPresentPrice() {
        return presentPrice;
    }

    public void setPresentPrice(String presentPrice) {
        this.presentPrice = presentPrice;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing ProductGroupInfo. Serializing
     * one also serializes that enclosing group, which is Serializable too.
     */
    public class Product implements Serializable {
        public Long productId;
        public String productName;
        public String operatorType;
        public String validDesc;
        public int defaultDay;
        public String unitPrice;
        public String discountPrice;
        public String discountName;
        public String payPrice;
        public int fixedDay;
        /**
         * Holds the strings from the product's mcc array, and is null when that key is absent.
         */
        public ArrayList<String> mcc;
        /**
         * Null when the product has no priceList key, and empty when the key is present but its
         * value is not an array.
         */
        public ArrayList<Price> priceList;
    }

    /**
     * One entry of a product's price list. Like Product, it is created through the group instance.
     */
    public class Price implements Serializable {
        public String buyNum;
        public String unitPrice;
        public String discountPrice;
        public String discountName;
        public String payPrice;
    }

    /**
     * The required keys are read with getString or getJSONObject: productTypeName, networkType,
     * superProductName and productDescription, plus tagDesc and tagColor when productTag exists,
     * and activityDesc and activityColor when activityType exists. If one of them is missing, a
     * JSONException is thrown, caught below, and the method returns null. The other keys use opt
     * calls and fall back to an empty string or 0.
     */
    public static ProductGroupInfo parse(JSONObject jsonObject) {
        try {
            ProductGroupInfo productGroupInfo = new ProductGroupInfo();

            productGroupInfo.setProductType(jsonObject.optString("productType"));
            productGroupInfo.setProductTypeName(jsonObject.getString("productTypeName"));
            if (jsonObject.has("productTag")) {
                JSONObject jsonObjectTag = jsonObject.getJSONObject("productTag");
                productGroupInfo.setTagDesc(jsonObjectTag.getString("tagDesc"));
                productGroupInfo.setTagColor(jsonObjectTag.getString("tagColor"));
            }

            productGroupInfo.setNetworkType(jsonObject.getString("networkType"));
            productGroupInfo.setSuperProductName(jsonObject.getString("superProductName"));
            productGroupInfo.setProductDescription(jsonObject.getString("productDescription"));

            if (jsonObject.has("activityType")) {
                JSONObject jsonObjectActivity = jsonObject.getJSONObject("activityType");
                productGroupInfo.setActivityDesc(jsonObjectActivity.getString("activityDesc"));
                productGroupInfo.setActivityColor(jsonObjectActivity.getString("activityColor"));
            }

            // The has guard keeps originalPrice null when the key is absent. presentPrice is read
            // without a guard, so an absent presentPrice becomes an empty string instead.
            if (jsonObject.has("originalPrice")) {
                productGroupInfo.setOriginalPrice(jsonObject.optString("originalPrice"));
            }
            productGroupInfo.setPresentPrice(jsonObject.optString("presentPrice"));
            productGroupInfo.setPayType(jsonObject.optInt("payType"));

            if (jsonObject.has("products")) {
                ArrayList<Product> products = new ArrayList<Product>();

                JSONArray productsListJson = jsonObject.optJSONArray("products");
                if (productsListJson != null) {
                    Log.i("VS-ProductGroupInfo", "productsListJson");
                    for (int i = 0; i < productsListJson.length(); i++) {
                        JSONObject item = (JSONObject) productsListJson.get(i);
                        // Products keep their array order, and each one is built through
                        // productGroupInfo.new so that it is tied to this group.
                        Product productObj = productGroupInfo.new Product();

                        // optLong returns 0 for a missing productId, and that value is boxed into
                        // the Long field, so the field is not null after parsing.
                        productObj.productId = item.optLong("productId");
                        productObj.productName = item.optString("productName");
                        productObj.operatorType = item.optString("operatorType");
                        productObj.validDesc = item.optString("validDesc");
                        productObj.defaultDay = item.optInt("defaultDay");
                        // The four price strings are set only when their keys exist, so an absent
                        // one stays null rather than becoming an empty string.
                        if (item.has("unitPrice")) {
                            productObj.unitPrice = item.optString("unitPrice");
                        }
                        if (item.has("discountPrice")) {
                            productObj.discountPrice = item.optString("discountPrice");
                        }
                        if (item.has("discountName")) {
                            productObj.discountName = item.optString("discountName");
                        }
                        if (item.has("payPrice")) {
                            productObj.payPrice = item.optString("payPrice");
                        }
                        if (item.has("priceList")) {
                            ArrayList<Price> prices = new ArrayList<Price>();
                            JSONArray priceListJson = item.optJSONArray("priceList");
                            if (priceListJson != null) {
                                for (int j = 0; j < priceListJson.length(); j++) {
                                    JSONObject jsonPrice = (JSONObject) priceListJson.get(j);
                                    Price price = productGroupInfo.new Price();
                                    Log.i("VS-ProductGroupInfo", "" + price.buyNum);
                                    // buyNum and unitPrice are required in each price entry: if
                                    // one is missing, the whole group parse fails, not only this
                                    // price.
                                    price.buyNum = jsonPrice.getString("buyNum");
                                    price.unitPrice = jsonPrice.getString("unitPrice");
                                    price.discountPrice = jsonPrice.optString("discountPrice");
                                    price.discountName = jsonPrice.optString("discountName");
                                    price.payPrice = jsonPrice.optString("payPrice");
                                    prices.add(price);
                                }
                            }
                            productObj.priceList = prices;
                        }
                        // When the key is absent, fixedDay keeps its default of 0, which is the
                        // same value optInt would return, so this has check changes nothing about
                        // the result.
                        if (item.has("fixedDay")) {
                            productObj.fixedDay = item.optInt("fixedDay");
                        }
                        if (item.has("mcc")) {
                            // When present, mcc must be an array, because getJSONArray throws
                            // JSONException otherwise and the whole group then comes back as null.
                            JSONArray mccList = item.getJSONArray("mcc");
                            ArrayList<String> mccArr = new ArrayList<String>();
                            for (int j = 0; j < mccList.length(); j++) {
                                mccArr.add((String) mccList.get(j));
                            }
                            productObj.mcc = mccArr;
                        }
                        products.add(productObj);
                    }
                }
                productGroupInfo.setProducts(products);
            }
            return productGroupInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

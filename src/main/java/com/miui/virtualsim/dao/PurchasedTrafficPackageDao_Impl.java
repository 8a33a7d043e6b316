/*
 * Maps PurchasedTrafficPackageInfo objects to rows of the bills table and back, through the
 * writable database that VirtualSimDataBase opens. insert copies each getter into one
 * ContentValues column, and read rebuilds an object from a row by looking up every column by name,
 * so the two lists must change together when a field is added. Each of the four write methods
 * checks that it runs off the main thread before it touches the database. queryAll goes through
 * database.query and closes its cursor even when reading a row fails.
 */
package com.miui.virtualsim.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of PurchasedTrafficPackageDao on the bills table, as Room's annotation processor
 * would write them; values are bound as parameters.
 */
class PurchasedTrafficPackageDao_Impl extends PurchasedTrafficPackageDao {
    /**
     * The Room database this DAO belongs to; it gives the open helper for writes and the query
     * entry point for reads.
     */
    private final VirtualSimDataBase database;

    PurchasedTrafficPackageDao_Impl(VirtualSimDataBase database) {
        this.database = database;
    }

    /**
     * Never writes id, so a new row gets whatever id the table gives it; queryAll and read return
     * that id.
     */
    @Override
    void insert(PurchasedTrafficPackageInfo info) {
        ContentValues values = new ContentValues();
        values.put("useStartTime", info.getUseStartTime());
        values.put("useEndTime", info.getUseEndTime());
        values.put("remainTime", info.getRemainTime());
        // The column names validEndTime and buyTime hold the string forms from getValidEndTimeStr
        // and getBuyTimeStr, while the long forms go to validEndTimeLong and buyTimeLong; read
        // uses the same pairing.
        values.put("validEndTime", info.getValidEndTimeStr());
        values.put("areaName", info.getAreaName());
        values.put("productTypeName", info.getProductTypeName());
        values.put("productType", info.getProductType());
        values.put("mccMnc", info.getMccMnc());
        values.put("unitPrice", info.getUnitPrice());
        values.put("unitPriceString", info.getUnitPriceString());
        values.put("productName", info.getProductName());
        values.put("simStatus", info.getSimStatus());
        values.put("simStatusStr", info.getSimStatusStr());
        values.put("buyTime", info.getBuyTimeStr());
        values.put("buyTimeLong", info.getBuyTimeLong());
        values.put("orderAmount", info.getOrderAmount());
        values.put("countryIconUrl", info.getCountryIconUrl());
        values.put("countryBackgroundUrl", info.getCountryBackgroundUrl());
        values.put("remainTimeLong", info.getRemainTimeLong());
        values.put("remainDesc", info.getRemainDesc());
        values.put("remainTraffic", info.getRemainTraffic());
        values.put("totalTraffic", info.getTotalTraffic());
        values.put("productInstruction", info.getProductInstruction());
        values.put("operatorName", info.getOperatorName());
        values.put("validEndTimeLong", info.getValidEndTimeLong());
        values.put("baseOperator", info.getBaseOperator());
        values.put("networkType", info.getNetworkType());
        values.put("instructionTitle", info.getInstructionTitle());
        values.put("refundable", info.getRefundable());
        values.put("refundReason", info.getRefundReason());
        values.put("imsi", info.getImsi());
        values.put("isCall", info.getIsCall());
        values.put("usedTraffic", info.getUsedTraffic());
        values.put("containAreaList", info.getContainAreaList());
        values.put("networkTypeDesc", info.getNetworkTypeDesc());
        values.put("trafficKeyWord", info.getTrafficKeyWord());
        values.put("trafficDesc", info.getTrafficDesc());
        values.put("validTimeDesc", info.getValidTimeDesc());
        values.put("callDesc", info.getCallDesc());
        values.put("callTime", info.getCallTime());
        values.put("callCost", info.getCallCost());
        values.put("moneyUnit", info.getMoneyUnit());
        values.put("payType", info.getPayType());
        values.put("payUrl", info.getPayUrl());
        values.put("orderId", info.getOrderId());
        values.put("payName", info.getPayName());
        values.put("isBillSelf", info.getIsBillSelf());
        values.put("homeBackgroundUrl", info.getHomeBackgroundUrl());
        values.put("orderType", info.getOrderType());
        values.put("testOrder", info.getTestOrder());
        values.put("testDownloadUrl", info.getTestDownloadUrl());
        values.put("limitSpeedSize", info.getLimitSpeedSize());
        values.put("apn", info.getApn());
        values.put("userId", info.getUserId());
        values.put("thisModel", info.getThisModel());
        values.put("model", info.getModel());
        values.put("areaId", info.getAreaId());
        values.put("totalBuyDays", info.getTotalBuyDays());
        values.put("includeDaysNum", info.getIncludeDaysNum());
        values.put("buyProductNum", info.getBuyProductNum());
        values.put("limitTrafficSize", info.getLimitTrafficSize());
        values.put("recoveryType", info.getRecoveryType());
        values.put("simInfoId", info.getSimInfoId());
        // limitStatus is nullable here, and read keeps a stored NULL as null instead of reading it
        // as a number.
        values.put("limitStatus", info.getLimitStatus());
        values.put("homeAreaIcon", info.getHomeAreaIcon());
        // Room's check throws when called on the main thread, so callers of the static wrappers
        // must already be on a worker thread.
        database.assertNotMainThread();
        // CONFLICT_REPLACE overwrites an existing row that breaks a constraint of the table
        // instead of failing. saveAll calls this once per order inside its transaction, right
        // after deleteAll.
        database.getOpenHelper().getWritableDatabase()
                .insert(VirtualSimDataBase.TABLE_NAME_BILLS, SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    /**
     * Removes every row with this simInfoId, however many there are; if no row matches, nothing
     * happens.
     */
    @Override
    void deleteBySimInfoId(long simInfoId) {
        database.assertNotMainThread();
        database.getOpenHelper().getWritableDatabase()
                .delete(VirtualSimDataBase.TABLE_NAME_BILLS, "simInfoId = ?", new Object[]{simInfoId});
    }

    /**
     * A null where clause matches all rows, so the table is emptied but keeps its schema.
     */
    @Override
    void deleteAll() {
        database.assertNotMainThread();
        database.getOpenHelper().getWritableDatabase()
                .delete(VirtualSimDataBase.TABLE_NAME_BILLS, null, null);
    }

    /**
     * Changes only the simStatus column of the matching rows. Other fields, including
     * simStatusStr, keep their stored values, so the two can disagree until the orders are saved
     * again.
     */
    @Override
    void updateSimStatusBySimInfoId(long simInfoId, int simStatus) {
        ContentValues values = new ContentValues();
        values.put("simStatus", simStatus);
        database.assertNotMainThread();
        // The row count that update returns is dropped, so a simInfoId with no row passes
        // silently.
        database.getOpenHelper().getWritableDatabase().update(VirtualSimDataBase.TABLE_NAME_BILLS,
                SQLiteDatabase.CONFLICT_NONE, values, "simInfoId = ?", new Object[]{simInfoId});
    }

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    @Override
    List<PurchasedTrafficPackageInfo> queryAll() {
        List<PurchasedTrafficPackageInfo> orders = new ArrayList<>();
        // The literal bills is the same table that createAllTables builds, and it has no bound
        // arguments. Rows come back in ascending id order.
        Cursor cursor = database.query("SELECT * FROM bills ORDER BY id", new Object[0]);
        try {
            while (cursor.moveToNext()) {
                orders.add(read(cursor));
            }
        } finally {
            // Closing in finally frees the cursor even if read throws on a missing column.
            cursor.close();
        }
        return orders;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a schema
     * without one of these columns fails loudly here.
     */
    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Reads columns by name rather than by position, so the columns that ALTER TABLE appends at
     * the end of the table are still found.
     */
    private static PurchasedTrafficPackageInfo read(Cursor cursor) {
        PurchasedTrafficPackageInfo info = new PurchasedTrafficPackageInfo();
        // Only read sets id; insert leaves it to the database.
        info.setId(number(cursor, "id"));
        info.setUseStartTime(number(cursor, "useStartTime"));
        info.setUseEndTime(number(cursor, "useEndTime"));
        info.setRemainTime(number(cursor, "remainTime"));
        info.setValidEndTimeStr(text(cursor, "validEndTime"));
        info.setAreaName(text(cursor, "areaName"));
        info.setProductTypeName(text(cursor, "productTypeName"));
        info.setProductType(text(cursor, "productType"));
        info.setMccMnc(text(cursor, "mccMnc"));
        info.setUnitPrice(number(cursor, "unitPrice"));
        info.setUnitPriceString(text(cursor, "unitPriceString"));
        info.setProductName(text(cursor, "productName"));
        info.setSimStatus(integer(cursor, "simStatus"));
        info.setSimStatusStr(text(cursor, "simStatusStr"));
        info.setBuyTimeStr(text(cursor, "buyTime"));
        info.setBuyTimeLong(number(cursor, "buyTimeLong"));
        info.setOrderAmount(text(cursor, "orderAmount"));
        info.setCountryIconUrl(text(cursor, "countryIconUrl"));
        info.setCountryBackgroundUrl(text(cursor, "countryBackgroundUrl"));
        info.setRemainTimeLong(number(cursor, "remainTimeLong"));
        info.setRemainDesc(text(cursor, "remainDesc"));
        info.setRemainTraffic(number(cursor, "remainTraffic"));
        info.setTotalTraffic(number(cursor, "totalTraffic"));
        info.setProductInstruction(text(cursor, "productInstruction"));
        info.setOperatorName(text(cursor, "operatorName"));
        info.setValidEndTimeLong(number(cursor, "validEndTimeLong"));
        info.setBaseOperator(text(cursor, "baseOperator"));
        info.setNetworkType(text(cursor, "networkType"));
        info.setInstructionTitle(text(cursor, "instructionTitle"));
        info.setRefundable(integer(cursor, "refundable"));
        info.setRefundReason(text(cursor, "refundReason"));
        info.setImsi(text(cursor, "imsi"));
        info.setIsCall(integer(cursor, "isCall"));
        info.setUsedTraffic(number(cursor, "usedTraffic"));
        info.setContainAreaList(text(cursor, "containAreaList"));
        info.setNetworkTypeDesc(text(cursor, "networkTypeDesc"));
        info.setTrafficKeyWord(text(cursor, "trafficKeyWord"));
        info.setTrafficDesc(text(cursor, "trafficDesc"));
        info.setValidTimeDesc(text(cursor, "validTimeDesc"));
        info.setCallDesc(text(cursor, "callDesc"));
        info.setCallTime(text(cursor, "callTime"));
        info.setCallCost(text(cursor, "callCost"));
        info.setMoneyUnit(text(cursor, "moneyUnit"));
        info.setPayType(integer(cursor, "payType"));
        info.setPayUrl(text(cursor, "payUrl"));
        info.setOrderId(text(cursor, "orderId"));
        info.setPayName(text(cursor, "payName"));
        info.setIsBillSelf(integer(cursor, "isBillSelf"));
        info.setHomeBackgroundUrl(text(cursor, "homeBackgroundUrl"));
        info.setOrderType(integer(cursor, "orderType"));
        info.setTestOrder(integer(cursor, "testOrder"));
        info.setTestDownloadUrl(text(cursor, "testDownloadUrl"));
        info.setLimitSpeedSize(number(cursor, "limitSpeedSize"));
        info.setApn(text(cursor, "apn"));
        info.setUserId(text(cursor, "userId"));
        info.setThisModel(integer(cursor, "thisModel"));
        info.setModel(text(cursor, "model"));
        info.setAreaId(text(cursor, "areaId"));
        info.setTotalBuyDays(integer(cursor, "totalBuyDays"));
        info.setIncludeDaysNum(integer(cursor, "includeDaysNum"));
        info.setBuyProductNum(integer(cursor, "buyProductNum"));
        info.setLimitTrafficSize(number(cursor, "limitTrafficSize"));
        info.setRecoveryType(text(cursor, "recoveryType"));
        info.setSimInfoId(number(cursor, "simInfoId"));
        // Checked with isNull first because the column is nullable, and the model's setter takes
        // null for "no value".
        int limitStatus = cursor.getColumnIndexOrThrow("limitStatus");
        info.setLimitStatus(cursor.isNull(limitStatus) ? null : cursor.getInt(limitStatus));
        // homeAreaIcon and limitStatus are the two columns that createAllTables adds after the
        // version 40 bills table.
        info.setHomeAreaIcon(text(cursor, "homeAreaIcon"));
        return info;
    }
}

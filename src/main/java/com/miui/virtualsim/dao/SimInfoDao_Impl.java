/*
 * Stores SimInfo objects as rows of the simInfo table and reads them back, using the database that
 * VirtualSimDataBase opens. insert and read list the same fourteen columns by name, and the schema
 * in VirtualSimDataBase_Impl defines them. Nothing in the schema makes imsi unique;
 * SimInfoDao.saveSimInfo gets one row per IMSI by calling deleteByImsi before insert in one
 * transaction.
 */
package com.miui.virtualsim.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miui.virtualsim.model.SimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of SimInfoDao on the simInfo table, as Room's annotation processor would write
 * them; values are bound as parameters.
 */
class SimInfoDao_Impl extends SimInfoDao {
    private final VirtualSimDataBase database;

    SimInfoDao_Impl(VirtualSimDataBase database) {
        this.database = database;
    }

    /**
     * Leaves out id, so the AUTOINCREMENT key of the table gives each new row a fresh id.
     */
    @Override
    void insert(SimInfo info) {
        ContentValues values = new ContentValues();
        values.put("imsi", info.getImsi());
        values.put("simInfoId", info.getSimInfoId());
        values.put("iccid", info.getIccid());
        values.put("apn", info.getApn());
        values.put("spn", info.getSpn());
        values.put("data1", info.getData1());
        values.put("data2", info.getData2());
        values.put("mccMnc", info.getMccMnc());
        values.put("fplmn", info.getFplmn());
        values.put("simType", info.getSimType());
        values.put("networkType", info.getNetworkType());
        values.put("imsi_evdo", info.getImsi_evdo());
        values.put("data3", info.getData3());
        values.put("r15", info.getR15());
        // Throws when called on the main thread, so every call must come from a worker thread.
        database.assertNotMainThread();
        database.getOpenHelper().getWritableDatabase()
                .insert(VirtualSimDataBase.TABLE_NAME_SIM_INFO, SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    /**
     * With a null imsi the bound value is NULL, and imsi = NULL is never true in SQL, so no row is
     * deleted.
     */
    @Override
    void deleteByImsi(String imsi) {
        database.assertNotMainThread();
        database.getOpenHelper().getWritableDatabase()
                .delete(VirtualSimDataBase.TABLE_NAME_SIM_INFO, "imsi = ?", new Object[]{imsi});
    }

    @Override
    void deleteAll() {
        database.assertNotMainThread();
        database.getOpenHelper().getWritableDatabase()
                .delete(VirtualSimDataBase.TABLE_NAME_SIM_INFO, null, null);
    }

    @Override
    SimInfo queryByImsi(String imsi) {
        // LIMIT 1 returns the first matching row if duplicates exist. A null imsi never matches,
        // so the method returns null for it, as it does for an IMSI with no row.
        Cursor cursor = database.query("SELECT * FROM simInfo WHERE imsi = ? LIMIT 1", new Object[]{imsi});
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    List<String> queryImsiList() {
        List<String> imsiList = new ArrayList<>();
        // Only imsi is selected, so the value is at index 0. The list has one entry per row, in no
        // promised order.
        Cursor cursor = database.query("SELECT imsi FROM simInfo", new Object[0]);
        try {
            while (cursor.moveToNext()) {
                imsiList.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return imsiList;
    }

    /**
     * Does not read id, so the returned SimInfo never carries the row key.
     */
    private static SimInfo read(Cursor cursor) {
        SimInfo info = new SimInfo();
        info.setImsi(cursor.getString(cursor.getColumnIndexOrThrow("imsi")));
        info.setSimInfoId(cursor.getLong(cursor.getColumnIndexOrThrow("simInfoId")));
        info.setIccid(cursor.getString(cursor.getColumnIndexOrThrow("iccid")));
        info.setApn(cursor.getString(cursor.getColumnIndexOrThrow("apn")));
        info.setSpn(cursor.getString(cursor.getColumnIndexOrThrow("spn")));
        info.setData1(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
        info.setData2(cursor.getString(cursor.getColumnIndexOrThrow("data2")));
        info.setMccMnc(cursor.getString(cursor.getColumnIndexOrThrow("mccMnc")));
        info.setFplmn(cursor.getString(cursor.getColumnIndexOrThrow("fplmn")));
        info.setSimType(cursor.getString(cursor.getColumnIndexOrThrow("simType")));
        info.setNetworkType(cursor.getString(cursor.getColumnIndexOrThrow("networkType")));
        info.setImsi_evdo(cursor.getString(cursor.getColumnIndexOrThrow("imsi_evdo")));
        info.setData3(cursor.getString(cursor.getColumnIndexOrThrow("data3")));
        info.setR15(cursor.getString(cursor.getColumnIndexOrThrow("r15")));
        return info;
    }
}

package com.miui.virtualsim.dao;

import com.miui.virtualsim.model.SimInfo;

import java.util.List;

/**
 * The simInfo table: the SIM profiles kept for the SKB key store, one row per IMSI. The static
 * methods are what the store calls; the abstract ones are the queries, which
 * SimInfoDao_Impl runs.
 */
public abstract class SimInfoDao {

    abstract void insert(SimInfo info);

    abstract void deleteByImsi(String imsi);

    abstract void deleteAll();

    abstract SimInfo queryByImsi(String imsi);

    abstract List<String> queryImsiList();

    private static SimInfoDao dao() {
        return VirtualSimDataBase.getDataBase().simInfoDao();
    }

    /**
     * Keeps the profile, replacing the one of the same IMSI.
     */
    public static void saveSimInfo(SimInfo info) {
        VirtualSimDataBase.getDataBase().runInTransaction(() -> {
            dao().deleteByImsi(info.getImsi());
            dao().insert(info);
        });
    }

    public static void removeSimInfoByImsi(String imsi) {
        dao().deleteByImsi(imsi);
    }

    public static void removeAllSimInfo() {
        dao().deleteAll();
    }

    public static SimInfo getSimInfoByImsi(String imsi) {
        return dao().queryByImsi(imsi);
    }

    public static List<String> getImsiList() {
        return dao().queryImsiList();
    }
}

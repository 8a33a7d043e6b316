package com.miui.virtualsim.dao;

import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The bills table: the user's current orders, kept so they are shown and used before the server
 * answers. The static methods are what the app calls; the abstract ones are the queries, which
 * PurchasedTrafficPackageDao_Impl runs.
 */
public abstract class PurchasedTrafficPackageDao {

    abstract void insert(PurchasedTrafficPackageInfo info);

    abstract void deleteBySimInfoId(long simInfoId);

    abstract void deleteAll();

    abstract void updateSimStatusBySimInfoId(long simInfoId, int simStatus);

    abstract List<PurchasedTrafficPackageInfo> queryAll();

    private static PurchasedTrafficPackageDao dao() {
        return VirtualSimDataBase.getDataBase().purchasedTrafficPackageDao();
    }

    /**
     * Replaces the kept orders with these.
     */
    public static void saveAll(ArrayList<PurchasedTrafficPackageInfo> orders) {
        VirtualSimDataBase.getDataBase().runInTransaction(() -> {
            dao().deleteAll();
            for (PurchasedTrafficPackageInfo order : orders) {
                dao().insert(order);
            }
        });
    }

    public static List<PurchasedTrafficPackageInfo> queryAllPackages() {
        return dao().queryAll();
    }

    public static void delete(long simInfoId) {
        dao().deleteBySimInfoId(simInfoId);
    }

    public static void updateSimStatus(long simInfoId, int simStatus) {
        dao().updateSimStatusBySimInfoId(simInfoId, simStatus);
    }

    public static void clearAll() {
        dao().deleteAll();
    }
}

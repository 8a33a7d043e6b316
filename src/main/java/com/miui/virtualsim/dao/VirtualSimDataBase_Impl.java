/*
 * Builds the open helper for VirtualSimDataBase and hands out its two DAOs. On a fresh database
 * RoomOpenHelper calls createAllTables to make simInfo and bills, and dropAllTables removes both
 * when Room resets the schema. Each DAO is created once, on first request, and shared by all later
 * callers.
 */
package com.miui.virtualsim.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation of VirtualSimDataBase that Room's annotation processor would write: the
 * version 43 schema of the simInfo and bills tables (as OldDBVersionUpgrade leaves them) and the
 * two DAOs.
 */
class VirtualSimDataBase_Impl extends VirtualSimDataBase {
    /**
     * Passed as both the identity and the legacy hash. RoomOpenHelper stores it when it creates
     * the file and checks it on every open, so a stored value that differs makes opening fail.
     */
    private static final String IDENTITY_HASH = "virtualsim-simInfo-bills-43";

    /**
     * volatile lets the null check outside the lock see a DAO that another thread has fully built.
     */
    private volatile SimInfoDao simInfoDao;
    private volatile PurchasedTrafficPackageDao purchasedTrafficPackageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // VERSION comes from VirtualSimDataBase; RoomOpenHelper compares it with the file's
        // version to choose between create, migration and open.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS simInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "imsi TEXT,simInfoId INTEGER,iccid TEXT,apn TEXT,spn TEXT,data1 TEXT,data2 TEXT,"
                        + "mccMnc TEXT,fplmn TEXT,simType TEXT,networkType TEXT,imsi_evdo TEXT,data3 TEXT,"
                        + "r15 TEXT)");
                // Building bills from the version 40 helper and then appending the two later
                // columns gives a new install the same columns, in the same order, as an upgraded
                // one.
                OldDBVersionUpgrade.createBillsTable40(db);
                db.execSQL("ALTER TABLE bills ADD COLUMN limitStatus INTEGER");
                db.execSQL("ALTER TABLE bills ADD COLUMN homeAreaIcon TEXT");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Drops both tables so that createAllTables can rebuild them from nothing.
                db.execSQL("DROP TABLE IF EXISTS simInfo");
                db.execSQL("DROP TABLE IF EXISTS bills");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public SimInfoDao simInfoDao() {
        // Double-checked locking: when two threads first call at the same time, the lock lets only
        // one create SimInfoDao_Impl.
        if (simInfoDao == null) {
            synchronized (this) {
                if (simInfoDao == null) {
                    simInfoDao = new SimInfoDao_Impl(this);
                }
            }
        }
        return simInfoDao;
    }

    @Override
    public PurchasedTrafficPackageDao purchasedTrafficPackageDao() {
        if (purchasedTrafficPackageDao == null) {
            synchronized (this) {
                if (purchasedTrafficPackageDao == null) {
                    purchasedTrafficPackageDao = new PurchasedTrafficPackageDao_Impl(this);
                }
            }
        }
        return purchasedTrafficPackageDao;
    }
}

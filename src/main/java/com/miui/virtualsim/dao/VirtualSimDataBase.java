/*
 * Provides the app's single Room database, virtualsim.db, with DAOs for SIM records and purchased
 * traffic packages. The instance is built lazily on the first getDataBase(), with an open-time log
 * callback and the migration list wired in. Room chains those migrations to bring an older file up
 * to schema 43.
 */
package com.miui.virtualsim.dao;

import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.virtualsim.base.VirtualSimApp;

public abstract class VirtualSimDataBase extends RoomDatabase {

    public static final String DB_NAME = "virtualsim.db";

    /**
     * Matches the target of the last migration, MIGRATION_42_43.
     */
    public static final int VERSION = 43;
    public static final String TABLE_NAME_SIM_INFO = "simInfo";
    public static final String TABLE_NAME_BILLS = "bills";

    private static final String TAG = "VS-VirtualSimDataBase";

    /**
     * Holder uses sOnOpenCallback and MIGRATION, which are declared further down. This works
     * because Holder is initialized only inside getDataBase(), after VirtualSimDataBase's own
     * statics are set. TRUNCATE journal mode is forced instead of Room's automatic choice, and
     * allowMainThreadQueries lets callers query on the UI thread without Room throwing.
     */
    private static class Holder {
        static final VirtualSimDataBase INSTANCE = Room.databaseBuilder(VirtualSimApp.getInstance(), VirtualSimDataBase.class, DB_NAME)
                .addCallback(sOnOpenCallback)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .addMigrations(MIGRATION)
                .allowMainThreadQueries()
                .build();
    }

    public static VirtualSimDataBase getDataBase() {
        return Holder.INSTANCE;
    }

    public abstract SimInfoDao simInfoDao();

    public abstract PurchasedTrafficPackageDao purchasedTrafficPackageDao();

    private static RoomDatabase.Callback sOnOpenCallback = new RoomDatabase.Callback() {
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
            Log.i(TAG, "sOnOpenCallback.onOpen");
        }
    };

    /**
     * Each start version here has exactly one migration, so the path is fixed. A database at
     * version 15 goes 15→23, then 23→39, then 39→40→41→42→43. No migration starts below version
     * 12.
     */
    private static final Migration[] MIGRATION = new Migration[]{
            OldDBVersionUpgrade.MIGRATION_12_23,
            OldDBVersionUpgrade.MIGRATION_13_23,
            OldDBVersionUpgrade.MIGRATION_14_23,
            OldDBVersionUpgrade.MIGRATION_15_23,
            OldDBVersionUpgrade.MIGRATION_16_23,
            OldDBVersionUpgrade.MIGRATION_17_23,
            OldDBVersionUpgrade.MIGRATION_18_23,
            OldDBVersionUpgrade.MIGRATION_19_23,
            OldDBVersionUpgrade.MIGRATION_20_23,
            OldDBVersionUpgrade.MIGRATION_21_23,
            OldDBVersionUpgrade.MIGRATION_22_23,

            OldDBVersionUpgrade.MIGRATION_23_39,
            OldDBVersionUpgrade.MIGRATION_24_39,
            OldDBVersionUpgrade.MIGRATION_25_39,
            OldDBVersionUpgrade.MIGRATION_26_39,
            OldDBVersionUpgrade.MIGRATION_27_39,
            OldDBVersionUpgrade.MIGRATION_28_39,
            OldDBVersionUpgrade.MIGRATION_29_39,
            OldDBVersionUpgrade.MIGRATION_30_39,
            OldDBVersionUpgrade.MIGRATION_31_39,
            OldDBVersionUpgrade.MIGRATION_32_39,
            OldDBVersionUpgrade.MIGRATION_33_39,
            OldDBVersionUpgrade.MIGRATION_34_39,
            OldDBVersionUpgrade.MIGRATION_35_39,
            OldDBVersionUpgrade.MIGRATION_36_39,
            OldDBVersionUpgrade.MIGRATION_37_39,
            OldDBVersionUpgrade.MIGRATION_38_39,

            OldDBVersionUpgrade.MIGRATION_39_40,
            OldDBVersionUpgrade.MIGRATION_40_41,
            OldDBVersionUpgrade.MIGRATION_41_42,
            OldDBVersionUpgrade.MIGRATION_42_43,
    };
}

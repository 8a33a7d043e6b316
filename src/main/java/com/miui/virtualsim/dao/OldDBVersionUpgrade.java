/*
 * Supplies Room Migration objects that bring the simInfo and bills tables from schema versions 12
 * through 42 up to 43, along with the SQL steps they run. Each Migration object logs its own name
 * and then delegates to one upgradeFromXToY method. Every start version from 12 to 22 shares the
 * same destructive rebuild, and every start version from 23 to 38 shares a rebuild that touches
 * bills only. From 39 onward each step covers one version and keeps rows, so the steps must run in
 * ascending order; each expects the table shape the previous one left. The create helpers and the
 * shared bills column string define the exact shapes that the later copy statements select from.
 */
package com.miui.virtualsim.dao;

import android.util.Log;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class OldDBVersionUpgrade {
    /**
     * Log tag shared by every migration's entry message, giving one log line per step run.
     */
    private static final String TAG = "VS-OldDBVersionUpgrade";

    /**
     * Starting versions 12 to 22 all jump straight to 23 and run the same drop-and-recreate, so a
     * database at any of these versions loses every simInfo and bills row. For example, a database
     * at version 15 would go 15→23, 23→39, 39→40, 40→41, 41→42 and 42→43, ending with empty tables
     * in the version 43 shape.
     */
    public static final Migration MIGRATION_12_23 = new Migration(12, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_12_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_13_23 = new Migration(13, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_13_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_14_23 = new Migration(14, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_14_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_15_23 = new Migration(15, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_15_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_16_23 = new Migration(16, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_16_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_17_23 = new Migration(17, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_17_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_18_23 = new Migration(18, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_18_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_19_23 = new Migration(19, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_19_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_20_23 = new Migration(20, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_20_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_21_23 = new Migration(21, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_21_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_22_23");
            OldDBVersionUpgrade.upgradeFrom12To23(database);
        }
    };

    /**
     * Versions 23 to 38 all jump to 39 through upgradeFrom23To39, which empties bills but leaves
     * simInfo rows in place. simInfo therefore keeps its ki, opc and hrpd_ss columns until the 40
     * to 41 step renames them.
     */
    public static final Migration MIGRATION_23_39 = new Migration(23, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_23_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_24_39 = new Migration(24, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_24_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_25_39 = new Migration(25, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_25_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_26_39 = new Migration(26, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_26_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_27_39 = new Migration(27, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_27_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_28_39 = new Migration(28, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_28_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_29_39 = new Migration(29, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_29_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_30_39 = new Migration(30, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_30_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_31_39 = new Migration(31, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_31_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_32_39 = new Migration(32, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_32_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_33_39 = new Migration(33, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_33_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_34_39 = new Migration(34, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_34_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_35_39 = new Migration(35, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_35_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_36_39 = new Migration(36, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_36_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_37_39 = new Migration(37, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_37_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    public static final Migration MIGRATION_38_39 = new Migration(38, 39) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_38_39");
            OldDBVersionUpgrade.upgradeFrom23To39(database);
        }
    };

    /**
     * From 39 on, each migration covers exactly one version, so reaching 43 from 39 takes four
     * steps in a row, each applied to the schema the step before produced.
     */
    public static final Migration MIGRATION_39_40 = new Migration(39, 40) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_39_40");
            OldDBVersionUpgrade.upgradeFrom39To40(database);
        }
    };

    public static final Migration MIGRATION_40_41 = new Migration(40, 41) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_40_41");
            OldDBVersionUpgrade.upgradeFrom40To41(database);
        }
    };

    public static final Migration MIGRATION_41_42 = new Migration(41, 42) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_41_42");
            OldDBVersionUpgrade.upgradeFrom41To42(database);
        }
    };

    public static final Migration MIGRATION_42_43 = new Migration(42, 43) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(OldDBVersionUpgrade.TAG, "MIGRATION_42_43");
            OldDBVersionUpgrade.upgradeFrom42To43(database);
        }
    };

    /**
     * This is destructive: both tables are dropped and recreated empty. simInfo gets the shape
     * that uses the ki, opc and hrpd_ss columns, and bills gets the version 39 shape.
     */
    public static void upgradeFrom12To23(SupportSQLiteDatabase database) {
        // IF EXISTS lets this run whether or not the tables exist at the old version, and the
        // drops must come first because the create statements below would fail while a table of
        // the same name is still present.
        database.execSQL("DROP TABLE IF EXISTS simInfo", new Object[0]);
        database.execSQL("DROP TABLE IF EXISTS bills", new Object[0]);
        database.execSQL("create table simInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,imsi TEXT,simInfoId INTEGER,iccid TEXT,apn TEXT,spn TEXT,ki TEXT,opc TEXT,mccMnc TEXT,fplmn TEXT,simType TEXT,networkType TEXT,imsi_evdo TEXT,hrpd_ss TEXT,r15 TEXT)");
        // The bills table is built here in the version 39 shape; a chain that continues through
        // 23→39 drops it and recreates it in that same shape again.
        createBillsTable39(database);
    }

    public static void upgradeFrom23To39(SupportSQLiteDatabase database) {
        // Only bills is dropped, so simInfo and its rows survive. Because the new table has
        // exactly the version 39 columns, the 39 to 40 step can then add refundReason without a
        // name clash.
        database.execSQL("DROP TABLE IF EXISTS bills", new Object[0]);
        createBillsTable39(database);
    }

    public static void upgradeFrom39To40(SupportSQLiteDatabase database) {
        // ADD COLUMN appends refundReason after the last version 39 column, and existing rows get
        // NULL for it. SQLite throws if the column already exists, so this must run once, on a
        // table that lacks it.
        database.execSQL("ALTER TABLE bills ADD COLUMN refundReason TEXT ", new Object[0]);
    }

    public static void upgradeFrom40To41(SupportSQLiteDatabase database) {
        // The columns are renamed by rebuilding rather than altering in place: the old table is
        // moved aside, a new simInfo is created under the original name, rows are copied, and the
        // old copy is dropped. The rename must come first, because it frees the name simInfo for
        // createSimInfoTable.
        database.execSQL("ALTER TABLE simInfo RENAME TO simInfo_temp", new Object[0]);
        createSimInfoTable(database);
        // The two column lists pair up by position: ki goes to data1, opc to data2 and hrpd_ss to
        // data3, while every other column keeps its name. id is not listed, so AUTOINCREMENT
        // assigns each copied row a new id instead of keeping the old one.
        database.execSQL("insert into simInfo (imsi,simInfoId,iccid,apn,spn,data1,data2,mccMnc,fplmn,simType,networkType,imsi_evdo,data3,r15) select imsi,simInfoId,iccid,apn,spn,ki,opc,mccMnc,fplmn,simType,networkType,imsi_evdo,hrpd_ss,r15 from simInfo_temp");
        // The drop runs only after the insert, so if the copy throws, this line is never reached
        // and simInfo_temp still holds the old rows.
        database.execSQL("DROP TABLE IF EXISTS simInfo_temp", new Object[0]);
    }

    public static void upgradeFrom41To42(SupportSQLiteDatabase database) {
        // Same move-aside rebuild as for simInfo, producing bills in the version 40 shape, which
        // is the version 39 columns plus a trailing refundReason.
        database.execSQL("ALTER TABLE bills RENAME TO bills_temp", new Object[0]);
        createBillsTable40(database);
        // Columns are copied by name, so their order inside bills_temp does not matter, but every
        // listed column must exist there or the insert throws. id is left out, so copied bills get
        // new ids, and any bills_temp column missing from this list is not carried over. The list
        // must stay in step with sBillAllColumn39 plus refundReason.
        database.execSQL("insert into bills(useStartTime,useEndTime,remainTime,validEndTime,areaName,productTypeName,productType,mccMnc,unitPrice,unitPriceString,productName,simStatus,simStatusStr,buyTime,buyTimeLong,orderAmount,countryIconUrl,countryBackgroundUrl,remainTimeLong,remainDesc,remainTraffic,totalTraffic,productInstruction,operatorName,validEndTimeLong,baseOperator,networkType,instructionTitle,refundable,refundReason,imsi,isCall,usedTraffic,containAreaList,networkTypeDesc,trafficKeyWord,trafficDesc,validTimeDesc,callDesc,callTime,callCost,moneyUnit,payType,payUrl,orderId,payName,isBillSelf,homeBackgroundUrl,orderType,testOrder,testDownloadUrl,limitSpeedSize,apn,userId,thisModel,model,areaId,totalBuyDays,includeDaysNum,buyProductNum,limitTrafficSize,recoveryType,simInfoId) select useStartTime,useEndTime,remainTime,validEndTime,areaName,productTypeName,productType,mccMnc,unitPrice,unitPriceString,productName,simStatus,simStatusStr,buyTime,buyTimeLong,orderAmount,countryIconUrl,countryBackgroundUrl,remainTimeLong,remainDesc,remainTraffic,totalTraffic,productInstruction,operatorName,validEndTimeLong,baseOperator,networkType,instructionTitle,refundable,refundReason,imsi,isCall,usedTraffic,containAreaList,networkTypeDesc,trafficKeyWord,trafficDesc,validTimeDesc,callDesc,callTime,callCost,moneyUnit,payType,payUrl,orderId,payName,isBillSelf,homeBackgroundUrl,orderType,testOrder,testDownloadUrl,limitSpeedSize,apn,userId,thisModel,model,areaId,totalBuyDays,includeDaysNum,buyProductNum,limitTrafficSize,recoveryType,simInfoId from bills_temp");
        // Runs only once the copy has succeeded, leaving bills as the sole bills table.
        database.execSQL("DROP TABLE IF EXISTS bills_temp", new Object[0]);
    }

    public static void upgradeFrom42To43(SupportSQLiteDatabase database) {
        // Both columns are appended with no default, so every existing bill has NULL for
        // limitStatus and homeAreaIcon after this step.
        database.execSQL("ALTER TABLE bills ADD COLUMN limitStatus INTEGER ");
        database.execSQL("ALTER TABLE bills ADD COLUMN homeAreaIcon TEXT ");
    }

    // Column definitions of the bills table at schema version 39
    private static String sBillAllColumn39 = "useStartTime INTEGER,useEndTime INTEGER,remainTime INTEGER,validEndTime TEXT,areaName TEXT,productTypeName TEXT,productType TEXT,mccMnc TEXT,unitPrice INTEGER,unitPriceString TEXT,productName TEXT,simStatus INTEGER,simStatusStr TEXT,buyTime TEXT,buyTimeLong INTEGER,orderAmount TEXT,countryIconUrl TEXT,countryBackgroundUrl TEXT,remainTimeLong INTEGER,remainDesc TEXT,remainTraffic INTEGER,totalTraffic INTEGER,productInstruction TEXT,operatorName TEXT,validEndTimeLong INTEGER,baseOperator TEXT,networkType TEXT,instructionTitle TEXT,refundable INTEGER,imsi TEXT,isCall INTEGER,usedTraffic INTEGER,containAreaList TEXT,networkTypeDesc TEXT,trafficKeyWord TEXT,trafficDesc TEXT,validTimeDesc TEXT,callDesc TEXT,callTime TEXT,callCost TEXT,moneyUnit TEXT,payType INTEGER,payUrl TEXT,orderId TEXT,payName TEXT,isBillSelf INTEGER,homeBackgroundUrl TEXT,orderType INTEGER,testOrder INTEGER,testDownloadUrl TEXT,limitSpeedSize INTEGER,apn TEXT,userId TEXT,thisModel INTEGER,model TEXT,areaId TEXT,totalBuyDays INTEGER,includeDaysNum INTEGER,buyProductNum INTEGER,limitTrafficSize INTEGER,recoveryType TEXT,simInfoId INTEGER";

    public static void createBillsTable39(SupportSQLiteDatabase database) {
        // Both create helpers read sBillAllColumn39, with id prepended as the autoincrement key.
        // Editing that string therefore changes the version 39 and version 40 shapes together, and
        // it also changes which columns the 41 to 42 copy has to list.
        database.execSQL("create table bills(id INTEGER PRIMARY KEY AUTOINCREMENT," + sBillAllColumn39 + ")");
    }

    public static void createBillsTable40(SupportSQLiteDatabase database) {
        // Identical to the version 39 table except for refundReason at the end, which matches the
        // layout produced by appending that column in the 39 to 40 step.
        database.execSQL("create table bills(id INTEGER PRIMARY KEY AUTOINCREMENT," + sBillAllColumn39 + ",refundReason TEXT)");
    }

    /**
     * The 40 to 41 rebuild uses this statement. Its column names must match the insert list used in
     * the 40 to 41 step.
     */
    private static void createSimInfoTable(SupportSQLiteDatabase database) {
        // Same layout as the simInfo built in upgradeFrom12To23, with data1, data2 and data3 in
        // the positions that ki, opc and hrpd_ss hold there.
        database.execSQL("create table simInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,imsi TEXT,simInfoId INTEGER,iccid TEXT,apn TEXT,spn TEXT,data1 TEXT,data2 TEXT,mccMnc TEXT,fplmn TEXT,simType TEXT,networkType TEXT,imsi_evdo TEXT,data3 TEXT,r15 TEXT)");
    }
}

/*
 * Checks stored SIM records in two ways. The static SimInfoDao helpers save a record twice under
 * one IMSI, then read and remove it. Hand-built older database files are opened with Room so the
 * chained OldDBVersionUpgrade migrations carry them to version 43. The migration tests write the
 * old schema with raw SQLiteDatabase, set its user version and close it. Only then does Room open
 * the same file name, so it sees the old version and runs each listed step in turn.
 */
package com.miui.virtualsim.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.miui.virtualsim.model.SimInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SimInfoDatabaseTest {

    @Test
    public void savesReplacesAndReadsSimInfoByImsi() {
        SimInfo info = new SimInfo();
        info.setImsi("454001234567890");
        info.setSimInfoId(7L);
        info.setIccid("8985200000000000001");
        info.setData1("ki-1");
        // The same object is saved again after data1 changes; the reads below expect the second
        // save to replace the first under this IMSI.
        SimInfoDao.saveSimInfo(info);
        info.setData1("ki-2");
        SimInfoDao.saveSimInfo(info);

        SimInfo read = SimInfoDao.getSimInfoByImsi("454001234567890");
        assertEquals(7L, read.getSimInfoId());
        assertEquals("8985200000000000001", read.getIccid());
        assertEquals("ki-2", read.getData1());
        // A single IMSI in the list shows the second save did not add a second row.
        assertEquals(1, SimInfoDao.getImsiList().size());

        SimInfoDao.removeSimInfoByImsi("454001234567890");
        assertNull(SimInfoDao.getSimInfoByImsi("454001234567890"));
    }

    @Test
    public void migratesVersion40SimInfoToTheDataColumns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A version 40 file: simInfo still holds ki, opc and hrpd_ss, bills has refundReason.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old40.db"), null);
        old.execSQL("create table simInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,imsi TEXT,simInfoId INTEGER,"
                + "iccid TEXT,apn TEXT,spn TEXT,ki TEXT,opc TEXT,mccMnc TEXT,fplmn TEXT,simType TEXT,"
                + "networkType TEXT,imsi_evdo TEXT,hrpd_ss TEXT,r15 TEXT)");
        // The version 39 bills columns come from the declared field, made accessible and read as a
        // static value, so this table follows that constant; refundReason is the column version 40
        // adds on top.
        Field columns = OldDBVersionUpgrade.class.getDeclaredField("sBillAllColumn39");
        columns.setAccessible(true);
        old.execSQL("create table bills(id INTEGER PRIMARY KEY AUTOINCREMENT," + columns.get(null)
                + ",refundReason TEXT)");
        ContentValues row = new ContentValues();
        row.put("imsi", "454009876543210");
        row.put("simInfoId", 9);
        row.put("ki", "old-ki");
        row.put("opc", "old-opc");
        row.put("hrpd_ss", "old-ss");
        old.insert("simInfo", null, row);
        ContentValues bill = new ContentValues();
        bill.put("orderId", "order-1");
        bill.put("refundReason", "none");
        old.insert("bills", null, bill);
        // The user version must be set before closing: Room reads it to pick the first migration
        // step, and an unset file would read as version 0.
        old.setVersion(40);
        old.close();

        // Only the steps from 40 onward are given, so Room has to build the path 40 to 41 to 42 to
        // 43 from these alone; Robolectric runs the test on the main thread, which Room allows
        // only with allowMainThreadQueries.
        VirtualSimDataBase db = Room.databaseBuilder(context, VirtualSimDataBase.class, "old40.db")
                .addMigrations(OldDBVersionUpgrade.MIGRATION_40_41, OldDBVersionUpgrade.MIGRATION_41_42,
                        OldDBVersionUpgrade.MIGRATION_42_43)
                .allowMainThreadQueries()
                .build();
        SimInfo migrated = db.simInfoDao().queryByImsi("454009876543210");
        assertEquals(9L, migrated.getSimInfoId());
        // ki, opc and hrpd_ss from the old row are expected in data1, data2 and data3
        // respectively, with simInfoId kept.
        assertEquals("old-ki", migrated.getData1());
        assertEquals("old-opc", migrated.getData2());
        assertEquals("old-ss", migrated.getData3());
        assertEquals(43, db.getOpenHelper().getReadableDatabase().getVersion());
        // The bill row must survive all three steps, and limitStatus, a column the old file never
        // had, reads as null for it.
        android.database.Cursor cursor = db.query("SELECT orderId, limitStatus FROM bills", new Object[0]);
        assertTrue(cursor.moveToFirst());
        assertEquals("order-1", cursor.getString(0));
        assertTrue(cursor.isNull(1));
        cursor.close();
        db.close();
    }

    @Test
    public void upgradesAVersion20FileThroughEveryStep() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old20.db"), null);
        // A minimal version 20 file: simInfo holds only id and imsi, so the later steps have to
        // supply everything else the current schema expects.
        old.execSQL("create table simInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,imsi TEXT)");
        old.setVersion(20);
        old.close();

        VirtualSimDataBase db = Room.databaseBuilder(context, VirtualSimDataBase.class, "old20.db")
                .addMigrations(OldDBVersionUpgrade.MIGRATION_20_23, OldDBVersionUpgrade.MIGRATION_23_39,
                        OldDBVersionUpgrade.MIGRATION_39_40, OldDBVersionUpgrade.MIGRATION_40_41,
                        OldDBVersionUpgrade.MIGRATION_41_42, OldDBVersionUpgrade.MIGRATION_42_43)
                .allowMainThreadQueries()
                .build();
        // Nothing was inserted, so the lookup is null; what this test proves is that the whole
        // chain runs and ends at version 43.
        assertNull(db.simInfoDao().queryByImsi("454009876543210"));
        assertEquals(43, db.getOpenHelper().getReadableDatabase().getVersion());
        db.close();
    }
}

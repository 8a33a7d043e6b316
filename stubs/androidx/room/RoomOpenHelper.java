// Stand-in for androidx.room's RoomOpenHelper (an AAR served only by Google's repository): the open
// helper callback of a Room database. A new database gets the delegate's tables; an older one is
// brought up by the migration path the builder was given (or, with destructive fallback, dropped
// and made again); the identity hash is kept in room_master_table and checked on open. It also
// calls the builder's RoomDatabase.Callbacks after the delegate's onCreate and onOpen.
package androidx.room;

import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private static final String MASTER_TABLE_NAME = "room_master_table";
    private static final String CREATE_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS " + MASTER_TABLE_NAME
            + " (id INTEGER PRIMARY KEY,identity_hash TEXT)";
    private static final String READ_IDENTITY = "SELECT identity_hash FROM " + MASTER_TABLE_NAME + " WHERE id = 42 LIMIT 1";

    private DatabaseConfiguration mConfiguration;
    private final List<RoomDatabase.Callback> mCallbacks;
    private final Delegate mDelegate;
    private final String mIdentityHash;
    private final String mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash,
            String legacyHash) {
        super(delegate.version);
        mConfiguration = configuration;
        mCallbacks = configuration.callbacks;
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        mDelegate.createAllTables(db);
        updateIdentity(db);
        mDelegate.onCreate(db);
        // This stub calls the builder's callbacks itself, after the delegate's onCreate. The same
        // holds in onOpen and on destructive migration. In Room, the generated delegate calls them
        // instead, so a delegate that also loops over the callbacks would run each one twice here.
        if (mCallbacks != null) {
            for (RoomDatabase.Callback callback : mCallbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        boolean migrated = false;
        if (mConfiguration != null) {
            List<Migration> migrations = mConfiguration.migrationContainer.findMigrationPath(oldVersion, newVersion);
            if (migrations != null) {
                mDelegate.onPreMigrate(db);
                for (Migration migration : migrations) {
                    migration.migrate(db);
                }
                // Unlike Room, no schema check runs between the migrations and onPostMigrate. Room
                // asks the delegate to validate the migrated tables and throws if they differ.
                mDelegate.onPostMigrate(db);
                updateIdentity(db);
                migrated = true;
            }
        }
        if (!migrated) {
            if (mConfiguration != null && !mConfiguration.isMigrationRequired(oldVersion, newVersion)) {
                mDelegate.dropAllTables(db);
                mDelegate.createAllTables(db);
                updateIdentity(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            } else {
                throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                        + " was required but not found. Please provide the necessary Migration path via "
                        + "RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of "
                        + "the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
            }
        }
    }

    @Override
    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        checkIdentity(db);
        mDelegate.onOpen(db);
        if (mCallbacks != null) {
            for (RoomDatabase.Callback callback : mCallbacks) {
                callback.onOpen(db);
            }
        }
        mConfiguration = null;
    }

    private void checkIdentity(SupportSQLiteDatabase db) {
        if (!hasRoomMasterTable(db)) {
            // Without a master table, this stub returns without checking anything or writing the
            // hash. Room instead validates the schema through the delegate and then records the
            // identity hash.
            return;
        }
        String identityHash = null;
        Cursor cursor = db.query(READ_IDENTITY);
        try {
            if (cursor.moveToFirst()) {
                identityHash = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (!mIdentityHash.equals(identityHash) && !mLegacyHash.equals(identityHash)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like"
                    + " you've changed schema but forgot to update the version number. You can"
                    + " simply fix this by increasing the version number.");
        }
    }

    private void updateIdentity(SupportSQLiteDatabase db) {
        db.execSQL(CREATE_MASTER_TABLE);
        db.execSQL("INSERT OR REPLACE INTO " + MASTER_TABLE_NAME + " (id,identity_hash) VALUES(42, ?)",
                new Object[]{mIdentityHash});
    }

    private static boolean hasRoomMasterTable(SupportSQLiteDatabase db) {
        Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new Object[]{MASTER_TABLE_NAME});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /** What the database's own implementation supplies: its version and how to make its tables. */
    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        protected abstract void dropAllTables(SupportSQLiteDatabase database);

        protected abstract void createAllTables(SupportSQLiteDatabase database);

        protected abstract void onOpen(SupportSQLiteDatabase database);

        protected abstract void onCreate(SupportSQLiteDatabase database);

        protected void onPreMigrate(SupportSQLiteDatabase database) {
        }

        protected void onPostMigrate(SupportSQLiteDatabase database) {
        }
    }
}

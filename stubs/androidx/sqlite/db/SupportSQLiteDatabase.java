// Stand-in for androidx.sqlite's SupportSQLiteDatabase (an AAR served only by Google's repository):
// the database that Room and its migrations work on; FrameworkSQLiteDatabase hands each call on
// to Android's SQLiteDatabase.
package androidx.sqlite.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.io.Closeable;

public interface SupportSQLiteDatabase extends Closeable {
    void execSQL(String sql) throws SQLException;

    void execSQL(String sql, Object[] bindArgs) throws SQLException;

    Cursor query(String query);

    Cursor query(String query, Object[] bindArgs);

    long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException;

    int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

    int delete(String table, String whereClause, Object[] whereArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    int getVersion();

    boolean isOpen();

    String getPath();
}

// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelperFactory (an AAR served only by Google's
// repository): makes SupportSQLiteOpenHelpers that run on Android's own SQLiteOpenHelper.
package androidx.sqlite.db.framework;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelper(configuration.context, configuration.name, configuration.callback);
    }
}

/*
 * Serves as a four-argument SQLite cursor factory: it wraps the incoming SQLiteQuery, lets
 * supportQuery bind its arguments through that wrapper, then builds an SQLiteCursor on the same
 * driver, edit table and query.
 */
package unnamed;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.Objects;

public final class CursorFactory implements Partition {
    public final SupportQuery supportQuery;

    public CursorFactory(SupportQuery supportQuery) {
        this.supportQuery = supportQuery;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        SQLiteCursorDriver sQLiteCursorDriver = (SQLiteCursorDriver) obj2;
        String str = (String) obj3;
        SQLiteQuery sQLiteQuery = (SQLiteQuery) obj4;
        ProgramWrapper program = new ProgramWrapper(Objects.requireNonNull(sQLiteQuery));
        // Binding happens before the cursor is created, so the query carries its arguments when it
        // runs.
        this.supportQuery.bindTo(program);
        SQLiteCursor sQLiteCursor = new SQLiteCursor(sQLiteCursorDriver, str, sQLiteQuery);
        return sQLiteCursor;
    }
}

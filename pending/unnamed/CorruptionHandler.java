/*
 * Responds to a corruption report from SQLite by passing database file paths to
 * CharBuffer2.deleteDatabaseFile. It first wraps the reported database in an SqliteDatabaseAdapter
 * cached in holder.state and logs the path. A database that is already closed has only its main
 * path handled. Otherwise the attached database list is read before the adapter is closed.
 */
package unnamed;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

public final class CorruptionHandler implements DatabaseErrorHandler {

    public final CharBuffer2 fileDeleter;
    public final DesCodec holder;

    public CorruptionHandler(CharBuffer2 fileDeleter, DesCodec holder) {
        this.fileDeleter = fileDeleter;
        this.holder = holder;
    }

    @Override // android.database.DatabaseErrorHandler
    public final void onCorruption(SQLiteDatabase database) {
        int helperFlags = FrameworkOpenHelper.flags;
        database.getClass();
        DesCodec desCodec = this.holder;
        SqliteDatabaseAdapter adapter = (SqliteDatabaseAdapter) desCodec.state;
        // The cached adapter is reused only when it wraps this same database; otherwise a new
        // adapter replaces it in holder.state.
        if (adapter == null || !adapter.database.equals(database)) {
            adapter = new SqliteDatabaseAdapter(database);
            desCodec.state = adapter;
        }
        SQLiteDatabase db = adapter.database;
        this.fileDeleter.getClass();
        Log.e("SupportSQLite", "Corruption reported by sqlite on database: " + db.getPath());
        // A closed database cannot list its attached databases, so only its own path is used, and
        // a null path leads to no deletion.
        if (!db.isOpen()) {
            String path = db.getPath();
            if (path != null) {
                CharBuffer2.deleteDatabaseFile(path);
                return;
            }
            return;
        }
        List<Pair<String, String>> attachedDbs = null;
        try {
            try {
                // Read before closing because the listing needs an open connection; if it fails,
                // the list stays null and the finally block falls back to the main path.
                attachedDbs = db.getAttachedDbs();
            } catch (SQLiteException ignored) {
            }
            try {
                // Close errors are swallowed so the finally block still reaches the deletions.
                adapter.close();
            } catch (IOException ignored2) {
            }
        } finally {
            // Delete every attached database file, or the main file if none could be listed.
            if (attachedDbs != null) {
                for (Pair<String, String> pair : attachedDbs) {
                    String str = (String) pair.second;
                    str.getClass();
                    CharBuffer2.deleteDatabaseFile(str);
                }
            } else {
                String path2 = db.getPath();
                if (path2 != null) {
                    CharBuffer2.deleteDatabaseFile(path2);
                }
            }
        }
    }
}

/*
 * Adapts an Android SQLiteDatabase to SqliteDatabaseApi, mostly by forwarding each call unchanged.
 * Statements are wrapped in SqliteStatementAdapter, and queries run through rawQueryWithFactory
 * with an empty argument array and a cursor factory built around the query. Read-only transactions
 * look up two reflected methods lazily and fall back to an ordinary transaction when either is
 * absent.
 */
package unnamed;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import java.lang.reflect.Method;

public final class SqliteDatabaseAdapter implements SqliteDatabaseApi {
    /**
     * A shared zero-length array, passed as the selection arguments on every query.
     */
    public static final String[] EMPTY_ARGS = new String[0];
    /**
     * Both Lazy values use PUBLICATION mode, so concurrent first calls may each run the Int15Box
     * initializer, but every caller sees the one published result.
     */
    public static final Lazy openHelperMethod;
    public static final Lazy configureMethod;
    public final SQLiteDatabase database;

    static {
        openHelperMethod = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Int15Box(13));
        configureMethod = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Int15Box(14));
    }

    public SqliteDatabaseAdapter(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public void beginTransactionNonExclusive() {
        this.database.beginTransactionNonExclusive();
    }

    // Uses the reflected session methods when both resolve, else a plain transaction.
    @Override
    public void beginReadOnlyTransaction() {
        try {
            Method configure = (Method) SqliteDatabaseAdapter.configureMethod.getValue();
            if (configure != null) {
                Method openHelper = (Method) SqliteDatabaseAdapter.openHelperMethod.getValue();
                if (openHelper != null) {
                    // Calls the first method on the database with no arguments, then calls the
                    // second on its result with the arguments 0, null, 0, null.
                    Object openHelperValue = openHelper.invoke(this.database, (Object[]) null);
                    if (openHelperValue != null) {
                        configure.invoke(openHelperValue, 0, (Object) null, 0, (Object) null);
                        return;
                    }
                    // A null result from the first call goes to
                    // ExceptionThrowers.throwIllegalState rather than falling back to
                    // beginTransaction.
                    ExceptionThrowers.throwIllegalState("Required value was null.");
                    return;
                }
            }
            // Reached when either reflected method resolved to null.
            beginTransaction();
        } catch (Throwable th) {
            // Checked exceptions from reflection, such as InvocationTargetException, are rethrown
            // as they are through the unchecked cast.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        this.database.execSQL(sql);
    }

    @Override
    public boolean isWriteAheadLoggingEnabled() {
        return this.database.isWriteAheadLoggingEnabled();
    }

    @Override
    public boolean enableWriteAheadLogging() {
        return this.database.enableWriteAheadLogging();
    }

    @Override
    public void disableWriteAheadLogging() {
        this.database.disableWriteAheadLogging();
    }

    @Override
    public boolean inTransaction() {
        return this.database.inTransaction();
    }

    @Override
    public boolean isOpen() {
        return this.database.isOpen();
    }

    @Override
    public void close() {
        this.database.close();
    }

    @Override
    public SqliteStatementApi compileStatement(String sql) {
        return new SqliteStatementAdapter(this.database.compileStatement(sql));
    }

    @Override
    public Cursor query(SqliteQuery query, CancellationSignal cancellationSignal) {
        // The cancellable overload wraps the query itself with factory mode 0, while the plain
        // overload wraps a CursorFactory built from the query with mode 1.
        CursorFactoryAdapter factory = new CursorFactoryAdapter(query, 0);
        String query2 = query.getSql();
        return this.database.rawQueryWithFactory(factory, query2, SqliteDatabaseAdapter.EMPTY_ARGS, null, cancellationSignal);
    }

    @Override
    public Cursor query(SqliteQuery query) {
        CursorFactoryAdapter factory = new CursorFactoryAdapter(new CursorFactory(query), 1);
        String query2 = query.getSql();
        return this.database.rawQueryWithFactory(factory, query2, SqliteDatabaseAdapter.EMPTY_ARGS, null);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so callers need no throws clause, and the declared
        // RuntimeException return type lets them write throw.
        throw (T) thrown;
    }
}

/*
 * Runs one write statement defined by a subclass. createQuery supplies the SQL text, bind fills
 * the statement's parameters from an entity, and the handle methods prepare, step and close the
 * statement. handle processes a single entity and returns the changed-row count from SupportUtils.
 * The two handleMultiple overloads reuse one prepared statement for every non-null element, reset
 * it after each step, and sum the per-element counts. A null entity or collection returns 0
 * without preparing anything.
 */
package unnamed;

import kotlin.jdk7.AutoCloseableKt;
import java.util.Iterator;

public abstract class QueryBinder {
    public abstract void bind(SqlStatement sqLiteStatement, Object ent);

    public abstract String createQuery();

    public final int handle(MailRecord database, Object ent) {
        database.getClass();
        if (ent == null) {
            return 0;
        }
        SqlStatement prepareStatement = database.prepare(createQuery());
        try {
            bind(prepareStatement, ent);
            prepareStatement.step();
        } catch (Throwable e) {
            // closeFinally receives the statement exactly once on each path: with the error before
            // rethrowing, or with null on success.
            AutoCloseableKt.closeFinally(prepareStatement, e);
            throw e;
        }
        AutoCloseableKt.closeFinally(prepareStatement, null);
        return SupportUtils.getChangedRows(database);
    }

    public final int handleMultiple(MailRecord mailRecord, Object[] objArr) {
        mailRecord.getClass();
        if (objArr == null) {
            return 0;
        }
        SqlStatement prepareStatement = mailRecord.prepare(createQuery());
        int i = 0;
        try {
            for (int i3 = 0; i3 < objArr.length; i3++) {
                Object obj = objArr[i3];
                if (obj != null) {
                    bind(prepareStatement, obj);
                    prepareStatement.step();
                    // The reset lets the same prepared statement be bound and stepped again for
                    // the next element.
                    prepareStatement.reset();
                    // Counts add up per element. For example, three elements changing 1, 1 and 0
                    // rows return 2. Null elements are skipped and add nothing.
                    i += SupportUtils.getChangedRows(mailRecord);
                }
            }
        } catch (Throwable e) {
            AutoCloseableKt.closeFinally(prepareStatement, e);
            throw e;
        }
        AutoCloseableKt.closeFinally(prepareStatement, null);
        return i;
    }

    /**
     * Same flow as the array overload, but it walks any Iterable through its iterator.
     */
    public final int handleMultiple(MailRecord mailRecord, Iterable<Object> iterable) {
        mailRecord.getClass();
        if (iterable == null) {
            return 0;
        }
        SqlStatement prepareStatement = mailRecord.prepare(createQuery());
        int i = 0;
        try {
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (next != null) {
                    bind(prepareStatement, next);
                    prepareStatement.step();
                    prepareStatement.reset();
                    i += SupportUtils.getChangedRows(mailRecord);
                }
            }
        } catch (Throwable e) {
            AutoCloseableKt.closeFinally(prepareStatement, e);
            throw e;
        }
        AutoCloseableKt.closeFinally(prepareStatement, null);
        return i;
    }
}

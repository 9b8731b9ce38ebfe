/*
 * Suspend lambda that prepares a statement for key on the database connection and runs block with
 * it. The statement is closed whether block returns or throws, and block's result is returned.
 * create builds a copy bound to a new completion; invoke runs such a copy with Unit.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class UseResourceCall extends SuspendLambda implements Function1<Object, Object> {
    public final TaskService database;
    public final String key;
    public final Function1 block;

    public UseResourceCall(TaskService database, String key, Function1 block, Continuation completion) {
        super(1, completion);
        this.database = database;
        this.key = key;
        this.block = block;
    }

    @Override
    public final Continuation create(Continuation completion) {
        String key = this.key;
        Function1 block = this.block;
        return new UseResourceCall(this.database, key, block, completion);
    }

    @Override
    public final Object invoke(Object object) {
        return ((UseResourceCall) create((Continuation) object)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // A failed resumption result is rethrown before any statement is prepared.
        ResultKt.throwOnFailure(object);
        SqlStatement statement = this.database.connection.prepare(this.key);
        Object result;
        try {
            result = this.block.invoke(statement);
        } catch (Throwable e) {
            // On failure the cause goes to closeFinally, and the original exception is then
            // rethrown.
            ResourceUtils.closeFinally(statement, e);
            throw e;
        }
        // On the normal path the statement is closed with no cause and block's result is returned.
        ResourceUtils.closeFinally(statement, null);
        return result;
    }
}

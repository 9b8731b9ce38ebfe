package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Suspend block that moves $src to $dest. kind picks the result: kinds 1 and 2 return a status
 * map, and any other kind returns a Boolean.
 */
public final class MoveFileSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final int kind;
    public final String $src;
    public final String $dest;

    public MoveFileSuspend(String str, String str2, int kind, Continuation timerTrigger) {
        super(2, timerTrigger);
        this.kind = kind;
        this.$src = str;
        this.$dest = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation timerTrigger) {
        MoveFileSuspend task;
        switch (this.kind) {
            case 0:
                task = new MoveFileSuspend(this.$src, this.$dest, 0, timerTrigger);
                break;
            case 1:
                task = new MoveFileSuspend(this.$src, this.$dest, 1, timerTrigger);
                break;
            case 2:
                task = new MoveFileSuspend(this.$src, this.$dest, 2, timerTrigger);
                break;
            default:
                task = new MoveFileSuspend(this.$src, this.$dest, 3, timerTrigger);
                break;
        }
        task.scope = obj;
        return task;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object coroutineContextOwner = obj;
        Continuation timerTrigger = (Continuation) obj2;
        // Runs the new instance at once with a unit result, so each call starts from a fresh
        // state.
        return ((MoveFileSuspend) create(coroutineContextOwner, timerTrigger)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            // kinds 1 and 2 check the move and report the outcome as a map
            case 1:
            case 2: {
                ResultKt.throwOnFailure(result);
                File source = new File(this.$src);
                File dest = new File(this.$dest);
                // The early returns hold only success and error, not the full set of keys in the
                // later map.
                if (!source.exists()) {
                    return MapsKt.mapOf(new Pair[]{
                            new Pair("success", Boolean.FALSE),
                            new Pair("error", "\u6e90\u6587\u4ef6\u6216\u76ee\u5f55\u4e0d\u5b58\u5728")});
                }
                if (dest.exists()) {
                    return MapsKt.mapOf(new Pair[]{
                            new Pair("success", Boolean.FALSE),
                            new Pair("error", "\u76ee\u6807\u5df2\u5b58\u5728")});
                }
                // -1 stands for a directory or other non-file source, and it turns off the size
                // check below.
                long sourceLength = -1L;
                if (source.isFile()) {
                    sourceLength = source.length();
                }
                Object objA;
                try {
                    Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    objA = Boolean.TRUE;
                } catch (Throwable th) {
                    objA = ResultKt.createFailure(th);
                }
                // Any throwable from the move is caught and counted as not moved, so nothing
                // propagates to the caller.
                boolean moved = (Boolean) (objA instanceof Result.Failure ? Boolean.FALSE : objA);
                boolean integrityOk;
                if (moved) {
                    boolean sourceGone = !source.exists();
                    boolean destPresent = dest.exists();
                    // A length of 0 or less skips the comparison, so an empty file passes on
                    // existence alone. A 4096-byte file must arrive with dest.length() equal to
                    // 4096.
                    boolean sizeMatches = sourceLength <= 0L || dest.length() == sourceLength;
                    integrityOk = sourceGone && destPresent && sizeMatches;
                } else {
                    integrityOk = false;
                }
                boolean success = moved && integrityOk;
                // fallback_copy is always false here. dest_exists and source_deleted are read
                // again from disk after the move.
                Map map = MapsKt.mapOf(new Pair[]{
                        new Pair("success", success),
                        new Pair("dest_exists", dest.exists()),
                        new Pair("source_deleted", !source.exists()),
                        new Pair("fallback_copy", Boolean.FALSE),
                        new Pair("integrity_ok", integrityOk)});
                return map;
            }
            default: {
                ResultKt.throwOnFailure(result);
                Object objA;
                try {
                    Files.move(Paths.get(this.$src), Paths.get(this.$dest), StandardCopyOption.REPLACE_EXISTING);
                    objA = Boolean.TRUE;
                } catch (Throwable th) {
                    objA = ResultKt.createFailure(th);
                }
                Boolean boolValueOf = Boolean.FALSE;
                // Returns TRUE on success and FALSE on any failure. The exception itself is
                // dropped.
                return objA instanceof Result.Failure ? boolValueOf : objA;
            }
        }
    }
}

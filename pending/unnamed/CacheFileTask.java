/*
 * Runs one of three actions on a single file as a coroutine body, chosen by the state passed at
 * construction. States 0 and 2 delete the file, states 1 and 3 create the parent directories and
 * write an expiry timestamp, and any other state reads the file back as a number. create copies
 * the file and state into a fresh instance for each invocation, and invoke calls create and then
 * runs invokeSuspend with Unit. Write and delete results come back wrapped in IntSpanGroup, with a
 * thrown error captured as Result.Failure instead of propagated.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import java.io.File;

public final class CacheFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The file every state acts on, shared with each instance that create makes.
     */
    public final File file;

    public Object value;
    /**
     * Selects the action, and any value above 3 behaves like 4, the read.
     */
    public final int state;

    public CacheFileTask(File file, Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.file = file;
    }

    /**
     * Each branch builds a new task with the same file and state and stores the receiver in value,
     * so a state outside 0..3 is normalised to 4.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.state) {
            case 0:
                File file0 = this.file;
                CacheFileTask task0 = new CacheFileTask(file0, continuation, 0);
                task0.value = obj;
                return task0;
            case 1:
                File file1 = this.file;
                CacheFileTask task1 = new CacheFileTask(file1, continuation, 1);
                task1.value = obj;
                return task1;
            case 2:
                File file2 = this.file;
                CacheFileTask task2 = new CacheFileTask(file2, continuation, 2);
                task2.value = obj;
                return task2;
            case 3:
                File file3 = this.file;
                CacheFileTask task3 = new CacheFileTask(file3, continuation, 3);
                task3.value = obj;
                return task3;
            default:
                File file4 = this.file;
                CacheFileTask task4 = new CacheFileTask(file4, continuation, 4);
                task4.value = obj;
                return task4;
        }
    }

    /**
     * Casts the receiver to CoroutineContextOwner and the second argument to Continuation, so
     * other argument types fail with ClassCastException before any file work.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.state;
        Unit unit = Unit.INSTANCE;
        CoroutineContextOwner coroutineContextOwner = (CoroutineContextOwner) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((CacheFileTask) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 1:
                return ((CacheFileTask) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 2:
                return ((CacheFileTask) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 3:
                return ((CacheFileTask) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            default:
                return ((CacheFileTask) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object deleted;
        Object written;
        Object parsed;
        switch (this.state) {
            case 0:
                // Rethrows if the resumed value carries a failure, following Kotlin's coroutine
                // convention; on a fresh start obj is Unit.
                ResultKt.throwOnFailure(obj);
                try {
                    // delete returns false when the file is absent, so a missing file gives
                    // Boolean false, not a failure.
                    deleted = Boolean.valueOf(this.file.delete());
                }
                catch (Throwable iex) {
                    deleted = new Result.Failure(iex);
                }
                return new IntSpanGroup(deleted);
            case 1:
                ResultKt.throwOnFailure(obj);
                try {
                    File parentFile = this.file.getParentFile();
                    // getParentFile is null for a bare file name, and in that case no directory is
                    // made.
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    // expiry time: six hours from now
                    FilesKt.writeText(this.file, String.valueOf(System.currentTimeMillis() + 21600000), Charsets.UTF_8);
                    // On success the result is Unit, and the stored text is the epoch milliseconds
                    // plus 21,600,000, so a clock of 1,000,000 writes 22600000.
                    written = Unit.INSTANCE;
                }
                catch (Throwable iex2) {
                    // Any throwable from the write is captured as a failure value, so callers
                    // inspect the IntSpanGroup instead of catching.
                    written = new Result.Failure(iex2);
                }
                return new IntSpanGroup(written);
            // States 2 and 3 repeat states 0 and 1 exactly.
            case 2:
                ResultKt.throwOnFailure(obj);
                try {
                    deleted = Boolean.valueOf(this.file.delete());
                }
                catch (Throwable iex) {
                    deleted = new Result.Failure(iex);
                }
                return new IntSpanGroup(deleted);
            case 3:
                ResultKt.throwOnFailure(obj);
                try {
                    File parentFile2 = this.file.getParentFile();
                    if (parentFile2 != null) {
                        parentFile2.mkdirs();
                    }
                    // expiry time: six hours from now
                    FilesKt.writeText(this.file, String.valueOf(System.currentTimeMillis() + 21600000), Charsets.UTF_8);
                    written = Unit.INSTANCE;
                }
                catch (Throwable iex2) {
                    written = new Result.Failure(iex2);
                }
                return new IntSpanGroup(written);
            default:
                ResultKt.throwOnFailure(obj);
                try {
                    File file = this.file;
                    // Surrounding whitespace such as a trailing newline is trimmed before parsing,
                    // and text that is not a whole number gives null from toLongOrNull.
                    String strTrim = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
                    parsed = StringsKt.toLongOrNull(strTrim);
                }
                catch (Throwable iex) {
                    parsed = new Result.Failure(iex);
                }
                // Unlike the other states, read errors surface as plain null and the result is not
                // wrapped, so a missing file and unparsable text look the same to the caller.
                return parsed instanceof Result.Failure ? null : parsed;
        }
    }
}

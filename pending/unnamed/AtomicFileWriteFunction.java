/*
 * Runs as a coroutine body that writes a string to a file. It first writes the text to a uniquely
 * named temporary file in the same directory, then renames that file onto the target. invoke
 * builds a fresh instance through create, carrying over the file, text and mode, and runs
 * invokeSuspend once with Unit. Both branches of mode take the same steps. The outcome is wrapped
 * in ResultExtensions: either the Boolean returned by the rename, or a Result.Failure holding
 * whatever the write threw.
 */
package unnamed;

import kotlin.Result;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import java.io.File;
import java.util.UUID;

public final class AtomicFileWriteFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create to the first argument that invoke receives.
     */
    public Object scope;
    /**
     * Selects the branch taken in create, invoke and invokeSuspend; create copies 0 as 0 and turns
     * any other value into 1.
     */
    public final int mode;
    public final File file;
    public final String content;

    public AtomicFileWriteFunction(File file, String content, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.file = file;
        this.content = content;
    }

    /**
     * Returns a new instance instead of reusing this one, so each invocation starts with its own
     * state and the first argument becomes its scope.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0: {
                AtomicFileWriteFunction function = new AtomicFileWriteFunction(this.file, this.content, continuation, 0);
                function.scope = obj;
                return function;
            }
            default: {
                AtomicFileWriteFunction function2 = new AtomicFileWriteFunction(this.file, this.content, continuation, 1);
                function2.scope = obj;
                return function2;
            }
        }

    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode){
            case 0: {
                return ((AtomicFileWriteFunction) create((CoroutineContextOwner) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            default:{
                return ((AtomicFileWriteFunction) create((CoroutineContextOwner) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    // Writes to a temporary sibling file, then renames it over the target.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Both cases work on copies of the file and content fields, so the instance's fields are
        // only read here.
        switch (this.mode){
            case 0: {
                File file = this.file;
                String str = this.content;
                // Rethrows if the value this coroutine was resumed with is a failure, before any
                // directory or file is touched.
                ResultKt.throwOnFailure(obj);
                Object result;
                try {
                    File parentFile = file.getParentFile();
                    // getParentFile is null for a bare relative name such as notes.txt; then no
                    // directory is created and the temporary file below resolves against the
                    // working directory, like the target.
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    // Appends a dot, a random UUID and .tmp to the target name, so data.json
                    // becomes data.json.<uuid>.tmp; concurrent writers never share a temporary
                    // file, and keeping it in the target's directory lets renameTo move it within
                    // one file system.
                    File file2 = new File(file.getParentFile(), file.getName() + "." + UUID.randomUUID() + ".tmp");
                    FilesKt.writeBytes(file2, StringsKt.encodeToByteArray(str));
                    // renameTo reports failure by returning false rather than throwing, so result
                    // can be false with no Failure recorded.
                    result = Boolean.valueOf(file2.renameTo(file));
                } catch (Throwable th) {
                    result = new Result.Failure(th);
                }
                return new ResultExtensions(result);
            }
            default:{
                File file = this.file;
                String str = this.content;
                ResultKt.throwOnFailure(obj);
                Object result2;
                try {
                    File parentFile2 = file.getParentFile();
                    if (parentFile2 != null) {
                        parentFile2.mkdirs();
                    }
                    File file3 = new File(file.getParentFile(), file.getName() + "." + UUID.randomUUID() + ".tmp");
                    FilesKt.writeBytes(file3, StringsKt.encodeToByteArray(str));
                    result2 = Boolean.valueOf(file3.renameTo(file));
                } catch (Throwable th2) {
                    result2 = new Result.Failure(th2);
                }
                return new ResultExtensions(result2);
            }
        }
    }
}

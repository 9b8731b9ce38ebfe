/*
 * Copies a file's bytes into an output stream as a suspend lambda that takes a coroutine scope.
 * mode picks the buffer size: 8192 bytes for 0 and 65536 otherwise. The copy never suspends, and
 * the output stream stays open for the caller.
 */
package unnamed;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public final class FileCopier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final File file;
    public final OutputStream output;

    public FileCopier(File file, OutputStream outputStream, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.file = file;
        this.output = outputStream;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start builds a new instance with the same file and stream; any mode other than 0
        // becomes 1, which keeps the larger buffer.
        int i = this.mode;
        OutputStream outputStream = this.output;
        File file = this.file;
        switch (i) {
            case 0:
                return new FileCopier(file, outputStream, continuation, 0);
            default:
                return new FileCopier(file, outputStream, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                ((FileCopier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                ((FileCopier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.mode) {
            case 0:
                try {
                    // A failed resume value is rethrown here, before the file is opened.
                    ResultKt.throwOnFailure(obj);
                    FileInputStream stream = new FileInputStream(this.file);
                    try {
                        ByteStreamsKt.copyTo(stream, this.output, 8192);
                    } catch (Throwable copyError) {
                        // closeFinally closes the input and attaches any close failure to
                        // copyError as suppressed, so copyError is the exception that leaves.
                        CloseableKt.closeFinally(stream, copyError);
                        throw copyError;
                    }
                    stream.close();
                    return Unit.INSTANCE;
                } catch (Throwable th) {
                    // Rethrows unchanged, including checked IOExceptions such as a missing file.
                    throw rethrow(th);
                }
            default:
                try {
                    ResultKt.throwOnFailure(obj);
                    FileInputStream stream2 = new FileInputStream(this.file);
                    try {
                        ByteStreamsKt.copyTo(stream2, this.output, 65536);
                    } catch (Throwable copyError2) {
                        CloseableKt.closeFinally(stream2, copyError2);
                        throw copyError2;
                    }
                    stream2.close();
                    return Unit.INSTANCE;
                } catch (Throwable th2) {
                    throw rethrow(th2);
                }
        }
    }

    // Rethrows any throwable without declaring it as a checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Erasure makes this cast a no-op, so any Throwable leaves unwrapped; the RuntimeException
        // return type only lets callers write throw rethrow(th).
        throw (T) th;
    }
}

/*
 * Runs one of four storage jobs as a coroutine body; the kind is passed at construction and kept
 * by create. Kinds 0 and 3 hand source and destination to FileManager.transfer as "COPY" or "MOVE"
 * and yield TRUE, while kind 1 does the move and yields a map naming both paths. Kind 2 fetches
 * the source over HTTP with a GET and reads at most 512 KiB of the body. It decodes that in the
 * charset named by destination and wraps the text in a FileContent with a truncation flag. Any
 * throwable leaves invokeSuspend unchanged.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.collections.MapsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileTransferTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 copies, 1 moves and returns a map, 2 reads, 3 moves; any other value runs as 3 in
     * invokeSuspend and becomes 3 in create.
     */
    public final int kind;
    public final FileManager manager;
    public final String source;
    public final String destination;

    public FileTransferTask(FileManager manager,
                            String source,
                            String destination,
                            Continuation continuation,
                            int kind) {
        super(2, continuation);
        this.kind = kind;
        this.manager = manager;
        this.source = source;
        this.destination = destination;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0: {
                String target = this.destination;
                return new FileTransferTask(manager, source, target, completion, 0);
            }
            case 1: {
                String target = this.destination;
                return new FileTransferTask(manager, source, target, completion, 1);
            }
            case 2: {
                String target = this.destination;
                return new FileTransferTask(manager, source, target, completion, 2);
            }
            default: {
                String target = this.destination;
                return new FileTransferTask(manager, source, target, completion, 3);
            }
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        // Kinds 0 and 3 discard the value of the body and return TRUE, while 1 and 2 pass back the
        // map or FileContent it yields.
        switch (kind) {
            case 0: {
                FileTransferTask task = (FileTransferTask) create(coroutineScope,
                                                                  completion);
                task.invokeSuspend(unit);
                return Boolean.TRUE;
            }
            case 1: {
                FileTransferTask task = (FileTransferTask) create(coroutineScope,
                                                                  completion);
                return task.invokeSuspend(unit);
            }
            case 2: {
                FileTransferTask task = (FileTransferTask) create(coroutineScope,
                                                                  completion);
                return task.invokeSuspend(unit);
            }
            default: {
                FileTransferTask task = (FileTransferTask) create(coroutineScope,
                                                                  completion);
                task.invokeSuspend(unit);
                return Boolean.TRUE;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Whatever any branch throws, including an IOException from the read, is rethrown as the
        // same object by the catch below.
        try {
            int kind = this.kind;
            String destination = this.destination;
            String source = this.source;
            FileManager manager = this.manager;
            switch (kind) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    // Only the mode string differs between the copy kind and the two move kinds.
                    FileManager.transfer(manager,
                                         source,
                                         destination,
                                         "COPY");
                    return Boolean.TRUE;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    FileManager.transfer(manager,
                                         source,
                                         destination,
                                         "MOVE");
                    // "success" is TRUE whenever this map is built, since it is reached only after
                    // transfer returns.
                    return MapsKt.mapOf(new Pair[]{new Pair("success", Boolean.TRUE),
                                                        new Pair("source", source),
                                                        new Pair("destination", destination)});
                }
                case 2: {
                    ResultKt.throwOnFailure(result);
                    String url = manager.buildUrl(source);
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    // OkHttp requires a null body for GET and throws otherwise.
                    builder.method("GET",
                                   null);
                    Response response = manager.execute(builder.build());
                    ResponseBody body = response.body();
                    // A response without a body fails with StorageException rather than yielding
                    // empty content.
                    if (body == null) {
                        throw new StorageException("Empty response body",
                                                         null);
                    }
                    InputStream stream = body.source().inputStream();
                    byte[] bytes;
                    boolean more = false;
                    try {
                        // Reads at most 512 KiB of the body.
                        byte[] buffer = new byte[524288];
                        int length = 0;
                        // Loops because one read may return fewer bytes than asked. It stops at
                        // end of stream or when the buffer is full. A full buffer is followed by a
                        // one-byte read that tells whether more data remains.
                        while (true) {
                            if (length >= 524288) {
                                break;
                            }
                            int read = stream.read(buffer,
                                                   length,
                                                   524288 - length);
                            if (read < 0) {
                                break;
                            }
                            length += read;
                        }
                        if (length >= 524288) {
                            more = stream.read() >= 0;
                        }
                        // Trims the buffer to the bytes actually read, so a 1000-byte body yields
                        // a 1000-byte array.
                        bytes = Arrays.copyOf(buffer,
                                              length);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(stream,
                                                    th);
                        throw th;
                    }
                    stream.close();
                    // For reads, the destination holds the charset name.
                    Charset charset;
                    // Charset.forName throws for unknown or malformed names. Those fall back to
                    // UTF-8, as a null or blank name does, so "bogus" decodes as UTF-8 and reports
                    // "UTF-8".
                    try {
                        if (destination == null || StringsKt.isBlank(destination)) {
                            charset = Charsets.UTF_8;
                        } else {
                            charset = Charset.forName(destination);
                        }
                    } catch (Exception e) {
                        charset = Charsets.UTF_8;
                    }
                    // Starts as the count of bytes kept and is replaced by a Content-Length header
                    // that parses as a base-10 long; a header such as "abc" is ignored. Without
                    // the header, a 600000-byte body reports 524288, and the flag is set through
                    // the extra one-byte read.
                    long contentLength = bytes.length;
                    String header = response.header("Content-Length");
                    if (header != null) {
                        Long parsed = StringsKt.toLongOrNull(header, 10);
                        if (parsed != null) {
                            contentLength = parsed.longValue();
                        }
                    }
                    // The truncation flag is set when the header exceeds the cap or data remained
                    // after the cap. Example: a header of 1048576 returns the first 524288 bytes
                    // with the flag set. A cut may split a multi-byte character, which then
                    // decodes as a replacement character.
                    return new FileContent(new String(bytes, charset),
                                           charset.name(),
                                           contentLength,
                                           contentLength > 524288 || more,
                                           null,
                                           false);
                }
                // Same transfer as kind 1, but it yields only TRUE.
                default: {
                    ResultKt.throwOnFailure(result);
                    FileManager.transfer(manager,
                                         source,
                                         destination,
                                         "MOVE");
                    return Boolean.TRUE;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to the type parameter is unchecked, so the same throwable propagates without being
     * declared. The throw at the call site is never reached and only lets the branch end in a
     * throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}

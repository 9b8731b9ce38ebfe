/*
 * Runs one of several background jobs as a Kotlin suspend lambda, with label choosing the job: 0
 * runs an external command with a timeout and captures its output, 2 and the default branch stream
 * an upload body with an HTTP PUT, and 3 writes thumbnail bytes to disk. invoke gets a fresh
 * instance from create, which copies owner, target, payload and number along with the new
 * continuation, and then runs invokeSuspend on it. target, payload and number change meaning per
 * label, and owner holds the service the job calls.
 */
package unnamed;

import kotlin.Result;
import kotlin.io.FilesKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Picks the job in invoke, invokeSuspend and create; it is fixed at construction.
     */
    public final int label;
    /**
     * Command name for label 0, file or remote path for the uploads, target directory for label 3.
     */
    public final Object target;
    /**
     * Argument list for label 0, body stream for the uploads, thumbnail bytes for label 3.
     */
    public final Object payload;
    /**
     * Not final because create sets it after building a label 3 instance, whose constructor leaves
     * it unset.
     */
    public Object owner;
    /**
     * Timeout in milliseconds for label 0, body length in bytes for the uploads, video id for
     * label 3.
     */
    public final long number;

    public TaskCoroutine(FileProvider provider, String target, long number, InputStream stream, Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.owner = provider;
        this.target = target;
        this.number = number;
        this.payload = stream;
    }

    public TaskCoroutine(Object owner, String target, Object payload, long number, Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
        this.number = number;
    }

    /**
     * Used for label 3; owner stays null here until create fills it in.
     */
    public TaskCoroutine(File file, long number, byte[] bytes, Continuation continuation) {
        super(2, continuation);
        this.label = 3;
        this.target = file;
        this.number = number;
        this.payload = bytes;
    }

    /**
     * Each call gets its own instance from create, so this one keeps its data; labels 2 and
     * default drop the job's return value and report Unit, while the others pass it through.
     */
    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        Unit unit = Unit.INSTANCE;
        CoroutineContextOwner scope = (CoroutineContextOwner) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        switch (this.label) {
            case 0:
                return ((TaskCoroutine) create(scope, continuation)).invokeSuspend(unit);
            case 1:
                return ((TaskCoroutine) create(scope, continuation)).invokeSuspend(unit);
            case 2:
                ((TaskCoroutine) create(scope, continuation)).invokeSuspend(unit);
                return unit;
            case 3:
                return ((TaskCoroutine) create(scope, continuation)).invokeSuspend(unit);
            default:
                ((TaskCoroutine) create(scope, continuation)).invokeSuspend(unit);
                return unit;
        }

    }

    /**
     * Does the work in one pass with no suspension point; each branch calls throwOnFailure so a
     * failed resume value is rethrown before any side effect.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ProcessResult processResult;
            switch (this.label) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    try {
                        Context context = ((PackageFreezer) this.owner).context;
                        // Falls back to a fixed temp directory when there is no context or cache
                        // dir, so the home variables set below always get a path.
                        File cacheDir = context == null ? null : context.getCacheDir();
                        String absolutePath = cacheDir == null ? null : cacheDir.getAbsolutePath();
                        if (absolutePath == null) {
                            absolutePath = "/data/local/tmp";
                        }
                        // The command is target followed by every element of the payload list,
                        // e.g. target "adb" with payload ["devices"] gives [adb, devices].
                        List command = CollectionsKt.plus(CollectionsKt.listOf((String) this.target), (List) this.payload);
                        ProcessBuilder processBuilder = new ProcessBuilder(command);
                        Map<String, String> environment = processBuilder.environment();
                        // All four home variables point at the same directory, so the tool finds
                        // one home whichever variable it reads.
                        environment.put("ANDROID_ADB_HOME", absolutePath);
                        Map<String, String> userEnvironment = processBuilder.environment();
                        userEnvironment.put("ANDROID_USER_HOME", absolutePath);
                        Map<String, String> homeEnvironment = processBuilder.environment();
                        homeEnvironment.put("HOME", absolutePath);
                        Map<String, String> sdkEnvironment = processBuilder.environment();
                        sdkEnvironment.put("ANDROID_SDK_HOME", absolutePath);
                        // Merging stderr into stdout lets readOutput capture both from one stream.
                        processBuilder.redirectErrorStream(true);
                        Process process = processBuilder.start();
                        // Waits at most number milliseconds; false means the process was still
                        // running when the wait ended.
                        boolean waitFor = process.waitFor(this.number, TimeUnit.MILLISECONDS);
                        // Output is read whether or not the process finished, so a timed-out run
                        // still reports what it printed.
                        String output = PackageFreezer.readOutput((PackageFreezer) this.owner, process);
                        if (waitFor) {
                            processResult = new ProcessResult(process.exitValue(), StringsKt.trim(output).toString(), "");
                        } else {
                            // A timed-out process is killed and reported with exit code -1 and a
                            // timeout message, e.g. number 5000 gives "adb timed out after
                            // 5000ms".
                            process.destroyForcibly();
                            processResult = new ProcessResult(-1, StringsKt.trim(output).toString(), "adb timed out after " + this.number + "ms");
                        }
                        return processResult;
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // Any failure to start or wait becomes exit code -1 with empty output; a
                        // null exception message is reported as "unknown".
                        return new ProcessResult(-1, "", message == null ? "unknown" : message);
                    }
                }
                // case 1 (finding the part file of a resumable upload) is ResumableSessionLookup.java
                case 2: {
                    ObjectStorageClient objectStorageClient = (ObjectStorageClient) this.owner;
                    ResultKt.throwOnFailure(result);
                    String key = ObjectStorageClient.buildKey(objectStorageClient, (String) this.target);
                    long size = this.number;
                    // 5368709120 is 5 × 1024³ bytes, the largest body sent in one PUT; anything
                    // bigger fails here before any request is built.
                    if (size > 5368709120L) {
                        throw new EmptyResponseException("单文件上传上限 5GB（超过需分片上传，暂未支持）", null);
                    }
                    // Unsigned configs still upload, but a warning naming the endpoint URL is
                    // logged first.
                    if (!objectStorageClient.config.signed) {
                        AppLog.warn("S3FileProvider", "上传走 http + UNSIGNED-PAYLOAD，请求体没有任何完整性保护：" + objectStorageClient.url);
                    }
                    AsyncResultService requestBuilder = new AsyncResultService();
                    // Headers are computed from the object key with an empty extra list.
                    requestBuilder.headers = objectStorageClient.headersFor(key, EmptyList.INSTANCE);
                    requestBuilder.setMethodAndBody("PUT", new BodyWriter(size, (InputStream) this.payload, 0));
                    // The response is closed at once because nothing from it is used.
                    objectStorageClient.value(requestBuilder.build(), "UNSIGNED-PAYLOAD", true).close();
                    return Unit.INSTANCE;
                }
                case 3: {
                    ResultKt.throwOnFailure(result);
                    File directory = (File) this.target;
                    long videoId = this.number;
                    byte[] bytes = (byte[]) this.payload;
                    Object outcome;
                    try {
                        PrewarmCache prewarmCache = PrewarmCache.INSTANCE;
                        // For videoId 42 the thumbnail is video_42.jpg and the temp file
                        // video_42.jpg.tmp, in the same directory.
                        File thumbFile = new File(directory, "video_" + videoId + ".jpg");
                        File tempFile = new File(thumbFile.getParentFile(), thumbFile.getName() + ".tmp");
                        FilesKt.writeBytes(tempFile, bytes);
                        // Writing to a temp file and renaming keeps readers from seeing a
                        // half-written thumbnail; if the rename fails the temp file is removed and
                        // the bytes are written straight to the target.
                        if (!tempFile.renameTo(thumbFile)) {
                            tempFile.delete();
                            FilesKt.writeBytes(thumbFile, bytes);
                        }
                        outcome = Boolean.TRUE;
                    } catch (Throwable th) {
                        // Any throwable, including one from the fallback write, is kept as a
                        // Result failure instead of propagating.
                        outcome = new Result.Failure(th);
                    }
                    // Failures are logged with the video id and turned into FALSE, so this branch
                    // returns TRUE or FALSE.
                    Throwable error = Results.exceptionOrNull(outcome);
                    if (error != null) {
                        AppLog.warn("ThumbPrewarm", "预热落盘失败(" + videoId + "): " + error.getMessage());
                        outcome = Boolean.FALSE;
                    }
                    return outcome;
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    FileManager fileManager = (FileManager) this.owner;
                    SimpleDateFormat simpleDateFormat = FileManager.formatter;
                    // The owner's buildUrl turns the target path into the full request URL.
                    String buildUrl = fileManager.buildUrl((String) this.target);
                    long size = this.number;
                    InputStream inputStream = (InputStream) this.payload;
                    AsyncResultService requestBuilder = new AsyncResultService();
                    requestBuilder.setUrl(buildUrl);
                    requestBuilder.setMethodAndBody("PUT", new BodyWriter(size, inputStream, 1));
                    // The response is closed unused and the branch returns Unit after the PUT.
                    fileManager.execute(requestBuilder.build()).close();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions pass up unchanged, without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a new instance with the same job data and the given continuation; value is ignored
     * except for label 3, where it becomes owner.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.label) {
            case 0:
                return new TaskCoroutine((PackageFreezer) this.owner, (String) this.target, (List) this.payload, this.number, continuation, 0);
            case 1:
                return new TaskCoroutine((DownloadService) this.owner, (String) this.target, (String) this.payload, this.number, continuation, 1);
            case 2: {
                ObjectStorageClient objectStorageClient = (ObjectStorageClient) this.owner;
                String path = (String) this.target;
                InputStream inputStream = (InputStream) this.payload;
                return new TaskCoroutine(objectStorageClient, path, this.number, inputStream, continuation, 2);
            }
            case 3: {
                TaskCoroutine coroutine = new TaskCoroutine((File) this.target, this.number, (byte[]) this.payload, continuation);
                coroutine.owner = value;
                return coroutine;
            }
            default: {
                FileManager fileManager = (FileManager) this.owner;
                String path = (String) this.target;
                InputStream inputStream = (InputStream) this.payload;
                return new TaskCoroutine(fileManager, path, this.number, inputStream, continuation, 4);
            }
        }
    }

    /**
     * The unchecked cast to T lets any throwable be thrown without a checked-exception
     * declaration; the RuntimeException return type is never produced and only lets callers write
     * throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

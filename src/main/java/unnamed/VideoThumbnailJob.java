/*
 * Runs one frame extraction as a coroutine body. create copies the captured context, uri, frame
 * index and seconds into a fresh job bound to a continuation, and invoke then runs it.
 * invokeSuspend calls FrameExtractionLimiter.extractFrame and logs any thrown error under
 * "FfmpegThumb". It returns null on failure and the extracted value otherwise.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import android.content.Context;
import android.net.Uri;

// 单个抽帧任务的协程体：抽帧异常被捕获成 failure，记一行诊断后返回 null。
public final class VideoThumbnailJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the value handed to create, which is the coroutine scope when started through invoke;
     * invokeSuspend never reads it.
     */
    public Object L$0;
    public final Context $context;
    public final Uri $uri;
    public final int $frameIndex;
    public final double $seconds;

    public VideoThumbnailJob(Context $context, Uri $uri, int $frameIndex, double $seconds, Continuation $completion) {
        super(2, $completion);
        this.$context = $context;
        this.$uri = $uri;
        this.$frameIndex = $frameIndex;
        this.$seconds = $seconds;
    }

    /**
     * Passes a null completion, so this instance has no continuation of its own; create supplies
     * one for each run.
     */
    public VideoThumbnailJob(Context $context, Uri $uri, int $frameIndex, double $seconds) {
        this($context, $uri, $frameIndex, $seconds, null);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        VideoThumbnailJob job = new VideoThumbnailJob($context, $uri, $frameIndex, $seconds, completion);
        job.L$0 = value;
        return job;
    }

    @Override
    public final Object invoke(Object value, Object obj) {
        // Each call builds a fresh job from the captured arguments and runs it once, with Unit.INSTANCE as
        // the starting result.
        return ((VideoThumbnailJob) create((CoroutineScope) value, (Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows at once if the resumed result is a failure, before any extraction starts.
        ResultKt.throwOnFailure($result);
        Context context = $context;
        Uri uri = $uri;
        int frameIndex = $frameIndex;
        double seconds = $seconds;
        Object result;
        // Every Throwable from extraction is wrapped as a Result failure, so it reaches the log line below
        // instead of escaping this method.
        try {
            result = FrameExtractionLimiter.extractFrame(context, uri, frameIndex, seconds);
        } catch (Throwable t) {
            result = ResultKt.createFailure(t);
        }
        // Null when extraction returned normally; otherwise its class name and message go into the
        // warning.
        Throwable ex = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (ex != null) {
            AppLog.warn("FfmpegThumb", "ffmpeg 抽帧异常: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
        // A failed frame reaches the caller as null rather than as an exception.
        return result instanceof Result.Failure ? null : result;
    }
}

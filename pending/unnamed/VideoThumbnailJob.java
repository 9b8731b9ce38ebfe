package unnamed;

import android.content.Context;
import android.net.Uri;

// 单个抽帧任务的协程体：抽帧异常被捕获成 failure，记一行诊断后返回 null。
public final class VideoThumbnailJob extends lv2 implements qk0 {
    /**
     * The value handed to create is kept here on each new job.
     */
    public Object L$0;
    public final Context $context;
    public final Uri $uri;
    public final int $frameIndex;
    public final double $seconds;

    public VideoThumbnailJob(Context $context, Uri $uri, int $frameIndex, double $seconds, cy $completion) {
        super(2, $completion);
        this.$context = $context;
        this.$uri = $uri;
        this.$frameIndex = $frameIndex;
        this.$seconds = $seconds;
    }

    @Override
    public final cy create(Object value, cy completion) {
        VideoThumbnailJob job = new VideoThumbnailJob($context, $uri, $frameIndex, $seconds, completion);
        job.L$0 = value;
        return job;
    }

    @Override
    public final Object invoke(Object value, Object obj) {
        // Each call builds a fresh job from the captured arguments and runs it once, with y53.a as
        // the starting result.
        return ((VideoThumbnailJob) create((xy) value, (cy) obj)).invokeSuspend(y53.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        qa2.p($result);
        Context context = $context;
        Uri uri = $uri;
        int frameIndex = $frameIndex;
        double seconds = $seconds;
        Object result;
        // Every Throwable from extraction is wrapped as na2, so it reaches the log line below
        // instead of escaping this method.
        try {
            result = FrameExtractionLimiter.extractFrame(context, uri, frameIndex, seconds);
        } catch (Throwable t) {
            result = new na2(t);
        }
        Throwable ex = pa2.a(result);
        if (ex != null) {
            StringHelpers.logJoined("ffmpeg 抽帧异常: ", ex.getClass().getSimpleName(), ": ", ex.getMessage(),
                    "FfmpegThumb");
        }
        // A failure always ends as null; any other result is returned unchanged.
        return result instanceof na2 ? null : result;
    }
}

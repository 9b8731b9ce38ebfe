/*
 * Picks a byte limit for a request body from its path and throws ValidationException2 when the
 * declared size goes over it. Each invoke builds a fresh instance, stores the call and runs
 * invokeSuspend at once, so no state carries between requests. The update-upload limit is read
 * from the owner's update service on every call.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import io.ktor.http.HttpHeaders;
import io.ktor.server.application.ApplicationCall;
import io.ktor.server.request.ApplicationRequestPropertiesKt;

/** Rejects request bodies that are larger than the limit for the request path. */
public final class RequestSizeLimitInterceptor extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public ApplicationCall call;
    public final HttpServerController owner;

    public RequestSizeLimitInterceptor(HttpServerController httpServerController, ContinuationImpl continuation) {
        super(3, continuation);
        this.owner = httpServerController;
    }

    @Override
    public final Object invoke(Object context, Object applicationCall, Object continuation) {
        RequestSizeLimitInterceptor requestSizeLimitInterceptor = new RequestSizeLimitInterceptor(this.owner, (ContinuationImpl) continuation);
        requestSizeLimitInterceptor.call = (ApplicationCall) applicationCall;
        Unit unit = Unit.INSTANCE;
        requestSizeLimitInterceptor.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ApplicationCall applicationCall = this.call;
        ResultKt.throwOnFailure(result);
        String path = ApplicationRequestPropertiesKt.path(applicationCall.getRequest());
        // Default limit, kept for non-chunk file uploads and for update uploads while packageSize
        // is null.
        long limit = 209715200L;
        // The first matching branch wins, so the chunk prefix must be tested before the wider
        // /api/files/upload prefix.
        if (StringsKt.startsWith(path, "/api/update/upload", false)) {
            Long uploadSize = this.owner.getUpdateService().updateManager.packageSize;
            if (uploadSize != null) {
                // E.g. a package of 104857600 bytes gives 157286400 + 20971520 = 178257920; small
                // packages are raised to the 52428800 floor.
                limit = (long) (uploadSize.longValue() * 1.5d) + 20971520L;
                if (limit < 52428800L) {
                    limit = 52428800L;
                }
            }
        } else if (StringsKt.startsWith(path, "/api/web/update", false)) {
            limit = 52428800L;
        } else if (StringsKt.startsWith(path, "/api/files/upload/chunk", false)) {
            limit = 8388608L;
        } else if (StringsKt.startsWith(path, "/api/files/upload", false)) {
            // file uploads keep the default limit
        } else if (StringsKt.startsWith(path, "/api/backup", false)) {
            limit = 8388608L;
        } else if (StringsKt.startsWith(path, "/api/components/", false) && StringsKt.endsWith(path, "/upload", false)) {
            limit = ComponentService.MAX_UPLOAD;
        } else {
            limit = 524288L;
        }
        Long contentLength = ApplicationRequestPropertiesKt.contentLength(applicationCall.getRequest());
        // Without Content-Length, only a chunked Transfer-Encoding (matched case-insensitively) is
        // refused; a body with neither header passes.
        if (contentLength == null) {
            String header = ApplicationRequestPropertiesKt.header(applicationCall.getRequest(), HttpHeaders.INSTANCE.getTransferEncoding());
            if (header != null && StringsKt.contains(header, "chunked", true)) {
                String message = TextHelpers.concatWithLong(limit / 1024L, "Chunked request body is not accepted; Content-Length is required (limit ", "KB)");
                throw new ValidationException2(message);
            }
        } else if (contentLength.longValue() > limit) {
            // A length equal to the limit passes; the limit is shown in whole KB by integer
            // division, e.g. 524288 becomes 512.
            throw new ValidationException2("Request body (" + contentLength + " bytes) exceeds " + (limit / 1024L) + "KB limit");
        }
        return unit;
    }
}

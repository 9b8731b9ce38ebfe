/*
 * Serves as the continuation for DownloadService.transfer. It keeps the service, a FileStore,
 * several transfer fields and counters, the resume value and the label. On resumption it calls
 * transfer again with null for its four object arguments and itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.File;

public final class FileTransferContinuation extends ContinuationImpl {

    public final DownloadService owner;
    public FileStore state;

    public int attempt;
    public File file;
    public String checksum;
    public String mimeType;
    public String path;
    public String token;
    public String url;
    public int total;
    public Object result;
    public int label;

    public FileTransferContinuation(DownloadService downloadService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = downloadService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DownloadService.transfer(owner, null, null, null, null, this);
    }
}

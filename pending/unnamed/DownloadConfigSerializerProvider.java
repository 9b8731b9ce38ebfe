package unnamed;

import com.garmevel.controller.system.DownloadManager$DownloadConfig$$serializer;

public final class DownloadConfigSerializerProvider {
    /**
     * Returns the shared serializer instance each time, not a new one.
     */
    public final b91 serializer() {
        return DownloadManager$DownloadConfig$$serializer.INSTANCE;
    }
}

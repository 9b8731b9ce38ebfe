/*
 * Returns the generated kotlinx.serialization serializer singleton for DownloadManager's
 * DownloadConfig.
 */
package unnamed;

import com.garmevel.controller.system.DownloadManager$DownloadConfig$$serializer;
import kotlinx.serialization.KSerializer;

public final class DownloadConfigSerializerProvider {
    public final KSerializer serializer() {
        return DownloadManager$DownloadConfig$$serializer.INSTANCE;
    }
}

package unnamed;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import java.util.Locale;
import java.util.Map;

/** The update status as the /api/update routes answer it. */
public final class UpdateStatusMap {
    public static final Map buildUpdateStatus(UpdateManager updateManager) {
        updateManager.getClass();
        String state = updateManager.status.state.name().toLowerCase(Locale.ROOT);
        state.getClass();
        Pair statePair = new Pair("state", state);
        Pair progressPair = new Pair("progress", updateManager.status.progress);
        Pair messagePair = new Pair("message", updateManager.status.message);
        Pair currentVersionPair = new Pair("current_version", updateManager.status.currentVersion);
        Pair latestVersionPair = new Pair("latest_version", updateManager.status.latestVersion);
        Pair apkPathPair = new Pair("apk_path", updateManager.status.apkPath);
        Long packageSize = updateManager.packageSize;
        long uploadLimit;
        if (packageSize != null) {
            uploadLimit = (long)((double)packageSize.longValue() * 1.5) + 20971520L;
            if (uploadLimit < 52428800L) {
                uploadLimit = 52428800L;
            }
        } else {
            uploadLimit = 209715200L;
        }
        return MapsKt.mapOf(statePair, progressPair, messagePair, currentVersionPair, latestVersionPair, apkPathPair, new Pair("upload_limit_bytes", uploadLimit));
    }
}

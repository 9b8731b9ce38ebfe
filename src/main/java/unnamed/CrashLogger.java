/*
 * Appends timestamped lines to crash.log under LOG_DIR and creates the folder on first use. Before
 * each append, a file larger than 1048576 bytes is cut to its last 204800 bytes, so the log stays
 * bounded and keeps the newest entries. Any exception is caught and ignored.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashLogger {
    public static final CrashLogger INSTANCE = new CrashLogger();

    public static final File LOG_DIR;

    static {
        // The crash/ folder of the log directory that AppLog writes core.log to and /api/debug-logs serves.
        File file = new File(AppLog.getLogDir(), "crash");
        LOG_DIR = file;
    }

    /**
     * Synchronized on the single instance so that a trim and an append from two threads can't
     * interleave. If mkdirs fails, the message is dropped without any signal.
     */
    public final synchronized void writeLog(String message) {
        try {
            File dir = LOG_DIR;
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            File file = new File(dir, "crash.log");
            if (file.exists() && file.length() > 1048576) {
                byte[] bytes = FilesKt.readBytes(file);
                int start = bytes.length - 204800;
                if (start < 0) start = 0;
                byte[] trimmed = ArraysKt.copyOfRange(bytes, start, bytes.length);
                FilesKt.writeBytes(file, trimmed);
            }
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            FilesKt.appendText(file, "[" + timestamp + "] " + message + "\n", Charsets.UTF_8);
        } catch (Exception e) {
        }
    }
}

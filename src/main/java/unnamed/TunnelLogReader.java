package unnamed;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads a tunnel's log (LogTask's variants 2 and 3, moved here): variant 2 frpc's, 3 cloudflared's.
 * With flag set, the log file (its last 256 KiB) is read, else or when it is blank the registry's buffered output.
 */
public final class TunnelLogReader {
    public static String read(TunnelRegistry registry, String name, boolean flag, int variant) {
        String log = "";
        Object argument = name;
        Object subject = registry;
        Object input = Unit.INSTANCE;
        switch (variant) {
            case 2: {
                String tunnelName = (String) argument;
                ResultKt.throwOnFailure(input);
                TunnelRegistry tunnelRegistry = (TunnelRegistry) subject;
                // With flag false the file is never opened, and the registry's buffered log is
                // returned.
                if (flag) {
                    File logFile = tunnelRegistry.logFile(tunnelName);
                    try {
                        if (logFile.exists()) {
                            long length = logFile.length();
                            // Files of up to 262144 bytes (256 KiB) are read whole.
                            if (length <= 262144L) {
                                log = FilesKt.readText(logFile, Charsets.UTF_8);
                            } else {
                                // Large logs: only the last 256 KiB are read.
                                String tail;
                                try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "r")) {
                                    // For example, a 300000-byte file is read from offset 37856 to
                                    // its end.
                                    randomAccessFile.seek(length - 262144L);
                                    byte[] bytes = new byte[262144];
                                    // read returns -1 at end of file, and both -1 and 0 yield an
                                    // empty chunk.
                                    int read = randomAccessFile.read(bytes);
                                    String chunk = new String(bytes, 0, read <= 0 ? 0 : read, Charsets.UTF_8);
                                    tail = StringsKt.substringAfter(chunk, '\n', chunk);
                                }
                                log = tail;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.warn("FrpEngine", "Failed to read frpc log file [" + tunnelName + "]: " + e.getMessage());
                    }
                    if (StringsKt.isBlank(log)) {
                        log = tunnelRegistry.bufferedLog(tunnelName);
                    }
                    return log;
                }
                return tunnelRegistry.bufferedLog(tunnelName);
            }
            // Follows the same steps as variant 2, with a different failure message and tag.
            default: {
                String tunnelName = (String) argument;
                ResultKt.throwOnFailure(input);
                TunnelRegistry tunnelRegistry = (TunnelRegistry) subject;
                if (flag) {
                    File logFile = tunnelRegistry.logFile(tunnelName);
                    try {
                        if (logFile.exists()) {
                            long length = logFile.length();
                            if (length <= 262144L) {
                                log = FilesKt.readText(logFile, Charsets.UTF_8);
                            } else {
                                // Large logs: only the last 256 KiB are read.
                                String tail;
                                try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "r")) {
                                    randomAccessFile.seek(length - 262144L);
                                    byte[] bytes = new byte[262144];
                                    int read = randomAccessFile.read(bytes);
                                    String chunk = new String(bytes, 0, read <= 0 ? 0 : read, Charsets.UTF_8);
                                    tail = StringsKt.substringAfter(chunk, '\n', chunk);
                                }
                                log = tail;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.warn("CfTunnelEngine", "Failed to read cloudflared log file [" + tunnelName + "]: " + e.getMessage());
                    }
                    if (StringsKt.isBlank(log)) {
                        log = tunnelRegistry.bufferedLog(tunnelName);
                    }
                    return log;
                }
                return tunnelRegistry.bufferedLog(tunnelName);
            }
        }
    }
}

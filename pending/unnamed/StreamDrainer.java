package unnamed;

import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process's merged output to the end: kind 0 logs every line, while kind 1 logs at most
 * 200 lines and drains the rest.
 */
public final class StreamDrainer implements Runnable {
    public final Process process;
    public final int kind;

    public StreamDrainer(ServiceHolder serviceHolder, Process process) {
        this.kind = 1;
        this.process = process;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Process process = this.process;
        switch (kind) {
            default:
                try {
                    InputStream inputStream = process.getInputStream();
                    int lineCount = 0;
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                        while (true) {
                            // Reading continues past the limit, so the pipe keeps draining after
                            // logging stops.
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            } else {
                                lineCount++;
                                // Only the first 200 lines are logged; the rest is drained silently
                                if (lineCount <= 200) {
                                    AppLog.debug("TtydManager", "ttyd> " + line);
                                } else if (lineCount == 201) {
                                    AppLog.debug("TtydManager", "ttyd> …（后续日志已静默丢弃，仅抽干）");
                                }
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable failure) {
                            // On failure the stream is closed with the error attached, and the
                            // outer catch then swallows it.
                            CloseableKt.closeFinally(inputStream, th);
                            throw failure;
                        }
                    }
                    inputStream.close();
                    return;
                } catch (Throwable ignored) {}
                break;
        }
    }
}

package unnamed;

import kotlin.text.Charsets;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the aria2 process's merged output to the end and logs every line (StreamDrainer's kind 0).
 */
public final class Aria2OutputDrainer implements Runnable {
    public final Process process;

    public Aria2OutputDrainer(Process process) {
        this.process = process;
    }

    @Override
    public final void run() {
        Process process = this.process;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else {
                    AppLog.info("aria2-stdout", line);
                }
            }
        } catch (Exception ignored) {
        }
        // Logged whether the stream ended normally or a read failed.
        AppLog.info("Aria2Engine", "aria2 stdout stream ended");
    }
}

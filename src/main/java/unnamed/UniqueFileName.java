package unnamed;

import java.io.File;

/** A file name that is free in a directory (MediaFileTask's label 3). */
public final class UniqueFileName {
    private UniqueFileName() {
    }

    public static String pick(File dir, String name) {
        // Label 3: returns name unchanged if it is free in dir. Otherwise it returns the first
        // free "base (n)ext" for n from 1 to 9999, and after that a timestamp suffix.
        if (new File(dir, name).exists()) {
            int dot = name.lastIndexOf('.');
            String base;
            // A dot at index 0 does not start an extension, so a leading-dot name gets the
            // counter appended at its end.
            if (dot > 0) {
                base = name.substring(0, dot);
            } else {
                base = name;
            }
            String extension = "";
            if (dot > 0) {
                extension = name.substring(dot);
            }
            for (int n = 1; n < 10000; n++) {
                // For example, if "a.txt" and "a (1).txt" exist, the result is "a (2).txt".
                String candidate = base + " (" + n + ")" + extension;
                if (!new File(dir, candidate).exists()) {
                    return candidate;
                }
            }
            return base + " (" + System.currentTimeMillis() + ")" + extension;
        }
        return name;
    }
}

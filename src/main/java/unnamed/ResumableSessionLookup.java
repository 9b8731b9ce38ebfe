package unnamed;

import kotlin.text.StringsKt;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/** The resumable upload session of a file (TaskCoroutine's label 1). */
public final class ResumableSessionLookup {
    private ResumableSessionLookup() {
    }

    // Finds a part file in directory matching taskId and number and returns its cached
    // or new PartFile entry, or null if none is fresh.
    public static PartFile find(FileService service, String directory, String taskId, long id) {
        StagedFileCache stagedFileCache = service.sessions;
        stagedFileCache.prepare();
        File dir = new File(directory);
        // A missing directory or a failed listing yields null.
        if (!dir.isDirectory()) {
            return null;
        }
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return null;
        }
        ArrayList partFiles = new ArrayList();
        for (File candidate : listFiles) {
            if (candidate.isFile()) {
                String name = candidate.getName();
                if (StringsKt.endsWith(name, ".ufipart", false)) {
                    partFiles.add(candidate);
                }
            }
        }
        Iterator it = partFiles.iterator();
        while (it.hasNext()) {
            File candidateFile = (File) it.next();
            String name = candidateFile.getName();
            // Part files are named ".<prefix>.<id>.<suffix>.ufipart"
            PartName partName = null;
            // Example: ".abc.42.bin.ufipart" gives prefix "abc", id 42, suffix "bin";
            // lastIndexOf lets the prefix contain dots, and a non-numeric id or empty
            // part leaves partName null.
            if (StringsKt.endsWith(name, ".ufipart", false) && StringsKt.startsWith(name, ".", false)) {
                String base = StringsKt.removePrefix(StringsKt.removeSuffix(name, ".ufipart"), ".");
                int suffixDot = StringsKt.lastIndexOf(base, '.', StringsKt.getLastIndex(base), false);
                if (suffixDot > 0) {
                    String suffix = base.substring(suffixDot + 1);
                    if (suffix.length() != 0) {
                        String head = base.substring(0, suffixDot);
                        int idDot = StringsKt.lastIndexOf(head, '.', StringsKt.getLastIndex(head), false);
                        if (idDot > 0) {
                            Long parsedId = StringsKt.toLongOrNull(head.substring(idDot + 1), 10);
                            if (parsedId != null) {
                                long partId = parsedId;
                                String prefix = head.substring(0, idDot);
                                if (prefix.length() != 0) {
                                    partName = new PartName(partId, prefix, suffix);
                                }
                            }
                        }
                    }
                }
            }
            if (partName != null && partName.prefix.equals(taskId) && partName.id == id) {
                long now = ((Number) stagedFileCache.clock.invoke()).longValue();
                long maxAge = stagedFileCache.maxAgeMillis;
                long lastModified = candidateFile.lastModified();
                // Fresh means an unknown timestamp (0 or less), or one not in the
                // future and at most maxAgeMillis old; stale matches are deleted and
                // dropped from entries.
                if (lastModified <= 0 || (lastModified <= now && now - lastModified <= maxAge)) {
                    PartFile partFile = (PartFile) stagedFileCache.entries.get(partName.suffix);
                    if (partFile != null) {
                        // On reuse, cachedLength is set to the current clock value.
                        partFile.cachedLength = ((Number) stagedFileCache.clock.invoke()).longValue();
                        return partFile;
                    }
                    // Entries are keyed by suffix and store the last path segment of
                    // directory.
                    PartFile newPartFile = new PartFile(partName.id, partName.suffix, StringsKt.substringAfterLast(directory, '/', directory), partName.prefix, ((Number) stagedFileCache.clock.invoke()).longValue());
                    stagedFileCache.entries.put(partName.suffix, newPartFile);
                    return newPartFile;
                }
                candidateFile.delete();
                stagedFileCache.entries.remove(partName.suffix);
            }
        }
        return null;
    }
}

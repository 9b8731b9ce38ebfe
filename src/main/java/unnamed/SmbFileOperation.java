/*
 * Carries out one share operation per instance: the constructor fixes a service, a path and an
 * operation code, and invoke takes the argument for that code. For codes 0 to 4 the argument is a
 * DiskShare session; otherwise it is a directory entry. Most cases turn the stored path into a
 * share path with the service's resolvePath, call the session, and wrap the outcome in a
 * RangeInfo, DirectoryListing, ClosingInputStream or boolean. Listing builds a second instance
 * with code 5 on the resolved directory and maps each entry through it, so there the default case
 * gets an already resolved path.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.InputStream;
import java.util.Comparator;
import java.util.List;

/**
 * Implementing Function1 lets an instance be passed straight to Kotlin's sequence map, as the
 * listing case does; what invoke returns depends on operation.
 */
public final class SmbFileOperation implements Function1 {
    // 0: open for reading, 1: describe, 2: create directory, 3: list, 4: delete, other: map a listing entry
    public final int operation;
    /**
     * Supplies path resolution, the display-path conversion parentOf, and the root copied into
     * each RangeInfo built here.
     */
    public final FileShareService helper;
    /**
     * For codes 0 to 4 this is a path before resolution; for the entry-mapping case it is the
     * already resolved directory that holds the entry.
     */
    public final String path;

    public SmbFileOperation(FileShareService defaultShareService, String path, int operation) {
        this.operation = operation;
        this.helper = defaultShareService;
        this.path = path;
    }

    @Override
    public final Object invoke(Object obj) {
        FileShareService smbService = this.helper;
        String path = this.path;
        switch (operation) {
            case 0: {
                DiskShare smbSession = (DiskShare) obj;
                File file = FileShareService.openFile(smbSession, smbService.resolvePath(path));
                InputStream inputStream;
                try {
                    inputStream = file.getInputStream();
                } catch (Throwable failure) {
                    // release the handle when no stream could be opened
                    try {
                        // Close errors are swallowed so the failure from getInputStream is the one
                        // that propagates.
                        file.close();
                    } catch (Exception ignored) {
                    }
                    throw failure;
                }
                // Receives both the stream and the open file handle, so the handle is not closed
                // here on success.
                return new ClosingInputStream(inputStream, file);
            }
            case 1: {
                DiskShare smbSession = (DiskShare) obj;
                String resolved = smbService.resolvePath(path);
                FileAllInformation info = smbSession.getFileInformation(resolved);
                boolean isDir = FileShareService.hasAttribute(info.getBasicInformation().getFileAttributes(), FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
                String parent = smbService.parentOf(resolved);
                // For example, "/docs/a.txt" gives "a.txt" and a string without '/' is kept whole.
                // "/" gives an empty result, which the blank check below turns into "/".
                String name = StringsKt.substringAfterLast(parent, '/', parent);
                if (StringsKt.isBlank(name)) {
                    name = "/";
                }
                // Directories report size 0; files report their end-of-file offset.
                long size = isDir ? 0L : info.getStandardInformation().getEndOfFile();
                long modified = info.getBasicInformation().getLastWriteTime().toEpochMillis();
                String type = FileShareService.kindLabel(isDir, FileShareService.hasAttribute(info.getBasicInformation().getFileAttributes(), FileAttributes.FILE_ATTRIBUTE_READONLY));
                boolean isReparse = FileShareService.hasAttribute(info.getBasicInformation().getFileAttributes(), FileAttributes.FILE_ATTRIBUTE_REPARSE_POINT);
                String root = smbService.root;
                return new RangeInfo(name, parent, isDir, size, modified, type, isReparse, root);
            }
            case 2: {
                DiskShare smbSession = (DiskShare) obj;
                String resolved = smbService.resolvePath(path);
                // An empty resolved path creates nothing, yet TRUE is returned whether or not
                // anything was made.
                if (resolved.length() != 0) {
                    FileShareService.makeDirectories(smbSession, resolved);
                }
                return Boolean.TRUE;
            }
            case 3: {
                DiskShare smbSession = (DiskShare) obj;
                String resolved = smbService.resolvePath(path);
                List<FileIdBothDirectoryInformation> list = smbSession.list(resolved);
                Sequence entries = CollectionsKt.asSequence(list);
                // Drops the "." and ".." entries that the server listing includes.
                Function1<FileIdBothDirectoryInformation, Boolean> filter = entry -> !entry.getFileName().equals(".") && !entry.getFileName().equals("..");
                Sequence mapped = SequencesKt.map(SequencesKt.filter(entries, filter), new SmbFileOperation(smbService, resolved, 5));
                // Directories first, then names ignoring case.
                Comparator<RangeInfo> order = ComparisonsKt.compareBy(info -> !info.isDirectory(), info -> info.getName().toLowerCase(java.util.Locale.ROOT));
                // toList maps and sorts every entry first, so the 2000 cut below keeps the first
                // 2000 in directory-then-name order, not the first 2000 the server sent.
                List sorted = SequencesKt.toList(SequencesKt.sortedWith(mapped, order));
                String display = smbService.parentOf(resolved);
                // at most 2000 entries are returned; the flag tells whether more were left out
                List page = CollectionsKt.take(sorted, 2000);
                // For example, "/docs/sub/" trims to "/docs/sub", slash is 5 and parent is
                // "/docs". "/docs" gives slash 0 and an empty candidate, so parent stays "/". "/"
                // trims to "", slash is -1 and parent is null.
                String trimmed = StringsKt.trimEnd(display, '/');
                int slash = trimmed.lastIndexOf('/');
                String parent = "/";
                // A slash result below 0 gives a null parent. Otherwise the parent is the text
                // before that slash, or "/" when that text is empty.
                if (slash < 0) {
                    parent = null;
                } else {
                    String candidate = trimmed.substring(0, slash);
                    if (candidate.length() != 0) {
                        parent = candidate;
                    }
                }
                // Compared with the full sorted size, so a directory with exactly 2000 entries is
                // not flagged.
                boolean truncated = sorted.size() > 2000;
                return new DirectoryListing(page, display, parent, truncated);
            }
            case 4: {
                DiskShare smbSession = (DiskShare) obj;
                String resolved = smbService.resolvePath(path);
                boolean deleted = false;
                // The folder check comes first so a directory goes to rmdir, whose true flag
                // removes its contents as well.
                if (smbSession.folderExists(resolved)) {
                    smbSession.rmdir(resolved, true);
                    deleted = true;
                } else if (smbSession.fileExists(resolved)) {
                    smbSession.rm(resolved);
                    deleted = true;
                }
                // False when the path exists neither as a folder nor as a file.
                return deleted;
            }
            default: {
                FileIdBothDirectoryInformation information = (FileIdBothDirectoryInformation) obj;
                long attributes = information.getFileAttributes();
                boolean isDir = FileShareService.hasAttribute(attributes, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
                String fileName = information.getFileName();
                String entryName = information.getFileName();
                // Joins the entry name onto the resolved directory held in path, then converts it
                // with parentOf, as case 1 does for a single path.
                String entryPath = smbService.parentOf(FileShareService.joinPath(path, entryName));
                // As in case 1, directories get size 0 and files their end-of-file offset.
                long size = isDir ? 0L : information.getEndOfFile();
                long modified = information.getLastWriteTime().toEpochMillis();
                String type = FileShareService.kindLabel(isDir, FileShareService.hasAttribute(attributes, FileAttributes.FILE_ATTRIBUTE_READONLY));
                boolean isReparse = FileShareService.hasAttribute(attributes, FileAttributes.FILE_ATTRIBUTE_REPARSE_POINT);
                String root = smbService.root;
                return new RangeInfo(fileName, entryPath, isDir, size, modified, type, isReparse, root);
            }
        }
    }
}

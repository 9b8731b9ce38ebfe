/*
 * Runs one of two file jobs for a download task as a coroutine body, and the job is fixed by which
 * constructor built the instance. Kind 0 deletes the task's data from a short list of candidate
 * paths. When nothing was removed and the size is known, it also searches shared storage for a
 * file with the same name and size. Kind 1 copies a finished download from the app's private
 * Downloads folder to the task's save path, points task.savePath at wherever the data ends up and
 * calls saveState. invoke runs the body at once through a fresh instance from create, since
 * invokeSuspend calls nothing that suspends.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.io.FileWalkDirection;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DownloadFileHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set to 0 by the constructor taking the task first and to 1 by the one taking the manager
     * first; create relies on this argument order to rebuild the same kind.
     */
    public final int kind;
    public final Aria2Manager owner;
    /**
     * Read by both kinds; kind 1 also writes to it by replacing its savePath.
     */
    public final DownloadTask2 item;

    public DownloadFileHandler(DownloadTask2 item,
                               Aria2Manager owner,
                               Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.item = item;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        int kind = this.kind;
        DownloadTask2 task = this.item;
        Aria2Manager manager = this.owner;
        switch (kind) {
            case 0:
                return new DownloadFileHandler(task,
                                               manager,
                                               completion);
            default:
                return new DownloadFileHandler(manager,
                                               task,
                                               completion);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        // Both branches discard the value of invokeSuspend and return Unit.
        switch (kind) {
            case 0: {
                ((DownloadFileHandler) create(coroutineScope,
                                              completion)).invokeSuspend(unit);
                return unit;
            }
            default: {
                ((DownloadFileHandler) create(coroutineScope,
                                              completion)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0: {
                // Rethrows if the coroutine was resumed with a failure, before any file is
                // touched.
                ResultKt.throwOnFailure(result);
                // With a blank file name the three name-built candidates become empty strings,
                // which the loop skips, so only the recorded save path is tried.
                boolean noName = StringsKt.isBlank(item.fileName);
                String savePath = item.savePath;
                File saved = new File(savePath);
                // A recorded path that is a folder of another name holds the file, so it is skipped.
                if (saved.isDirectory() && !saved.getName().equals(item.fileName)) {
                    savePath = "";
                }
                String[] candidates = {savePath,
                                       noName ? "" : TextHelpers.concatPair("/storage/emulated/0/Android/data/com.garmevel/files/Downloads/",
                                                            item.fileName),
                                       noName ? "" : owner.config.saveDir + "/"
                                                         + item.fileName,
                                       noName ? "" : TextHelpers.concatPair("/storage/emulated/0/Download/UFI-AXIS/Download/",
                                                            item.fileName)};
                // The linked set keeps the candidate order and drops repeats. A save path equal to
                // saveDir plus the name, or several empty strings, is therefore visited only once.
                LinkedHashSet paths = new LinkedHashSet(MapsKt.mapCapacity(4));
                ArraysKt.toCollection(candidates,
                                    paths);
                Iterator it = paths.iterator();
                boolean deleted = false;
                while (it.hasNext()) {
                    String path = (String) it.next();
                    if (!StringsKt.isBlank(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Folders are removed with their contents. deleted becomes true if any
                            // one candidate goes, and a failure on one path does not stop the
                            // others.
                            if (file.isDirectory() ? FilesKt.deleteRecursively(file) : file.delete()) {
                                AppLog.info("DownloadManager",
                                          "Deleted file: ".concat(path));
                                deleted = true;
                            } else {
                                AppLog.warn("DownloadManager",
                                          "Failed to delete file: ".concat(path));
                            }
                        }
                    }
                }
                // Deleted whatever happened above; File.delete just returns false when the file is
                // absent.
                new File("/storage/emulated/0/Android/data/com.garmevel/files/Downloads/"
                                                   + item.fileName
                                                   + ".aria2").delete();
                // Look for the file elsewhere on storage, matching it by name and size.
                if (!deleted && !StringsKt.contains(item.fileName,
                                                           "..",
                                                           false) && item.totalSize > 0) {
                    // Reached only if no candidate was removed, the name holds no "..", and
                    // totalSize is positive. The size check is what ties a same-named file to this
                    // task.
                    try {
                        File root = new File("/storage/emulated/0");
                        if (root.exists()) {
                            // Walks top-down at most five levels below the storage root and keeps
                            // regular files whose name equals the task's name exactly. Every match
                            // of the right size is deleted, not only the first. Example: with
                            // totalSize 1048576, a 1000-byte file of that name is logged and kept.
                            Sequence<File> sequence = SequencesKt.filter(FilesKt.walk(root,
                                                                                                FileWalkDirection.TOP_DOWN).maxDepth(5),
                                                                             file -> file.isFile() && file.getName().equals(item.fileName));
                            Iterator<File> files = sequence.iterator();
                            while (files.hasNext()) {
                                File next = files.next();
                                if (next.length() == item.totalSize) {
                                    if (next.delete()) {
                                        AppLog.info("DownloadManager",
                                                  "Deleted moved file (size verified): " + next.getAbsolutePath());
                                        deleted = true;
                                    }
                                } else {
                                    AppLog.warn("DownloadManager",
                                              "Moved file size mismatch, skipping: " + next.getAbsolutePath() + " (expected " + item.totalSize + ", got " + next.length() + ")");
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // A failed search leaves the files in place.
                    }
                }
                // When the size is known, a miss is reported at warn level; otherwise it is
                // reported at debug level, since the search was skipped.
                if (!deleted) {
                    if (item.totalSize > 0) {
                        AppLog.warn("DownloadManager", "deleteDownloadedFiles: file '" + item.fileName + "' not found at any known location");
                    } else {
                        AppLog.debug("DownloadManager",
                                   "deleteDownloadedFiles: unknown file size, skip search for '" + item.fileName + "'");
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                Aria2Manager manager = owner;
                DownloadTask2 task = item;
                Set knownPaths = Aria2Manager.knownPaths;
                // Throws NullPointerException through getClass if the owning manager is null.
                manager.getClass();
                String name = task.fileName;
                // A blank task name falls back to the last segment of savePath; if that is blank
                // too, nothing is copied.
                if (StringsKt.isBlank(name)) {
                    name = new File(task.savePath).getName();
                }
                if (StringsKt.isBlank(name)) {
                    return Unit.INSTANCE;
                }
                File source = new File("/storage/emulated/0/Android/data/com.garmevel/files/Downloads",
                                       name);
                // A missing or empty private file ends the job with a warning and leaves savePath
                // and the saved state unchanged.
                if (!source.exists()) {
                    AppLog.warn("DownloadManager", "transferToPublicDir: source not found: "
                                         + source.getAbsolutePath());
                    return Unit.INSTANCE;
                }
                boolean isDirectory = source.isDirectory();
                if (!isDirectory && source.length() <= 0) {
                    AppLog.warn("DownloadManager", "transferToPublicDir: file is empty: "
                                         + source.getAbsolutePath());
                    return Unit.INSTANCE;
                }
                // A last path segment with a dot names the target file; otherwise the path is its folder.
                File target = new File(task.savePath);
                // Example: "/storage/emulated/0/Download/a.mp4" is used as the target file.
                // "/storage/emulated/0/Download/Movies", or an existing folder even with a dot in
                // its name, is taken as the folder, and the target becomes that folder plus the
                // name.
                if (target.isDirectory() || !StringsKt.contains(StringsKt.substringAfterLast(task.savePath,
                                                                                                          "/",
                                                                                                          task.savePath),
                                                                       ".",
                                                                       false)) {
                    String absolutePath = target.getAbsolutePath();
                    absolutePath.getClass();
                    // The else branch registers the parent folder instead, so in both cases
                    // registration happens before any copy.
                    Aria2Manager.registerPath(absolutePath);
                    target = new File(target,
                                      name);
                } else {
                    File parentFile = target.getParentFile();
                    if (parentFile != null) {
                        String parentPath = parentFile.getAbsolutePath();
                        parentPath.getClass();
                        Aria2Manager.registerPath(parentPath);
                    }
                }
                // A target file of the same length counts as already transferred: savePath is
                // pointed at it and saved without copying. Folders never take this shortcut and
                // are always copied.
                if (!isDirectory && target.exists() && target.length() == source.length()) {
                    AppLog.info("DownloadManager",
                              "transferToPublicDir: already exists (same size), skip: " + target.getAbsolutePath());
                    String targetPath = target.getAbsolutePath();
                    targetPath.getClass();
                    task.savePath = targetPath;
                    manager.saveState();
                    return Unit.INSTANCE;
                }
                // Folders go through the static copyDirectory and files through the manager's
                // copyFile; each returns whether it succeeded.
                boolean copied = isDirectory ? Aria2Manager.copyDirectory(source,
                                                                          target) : manager.copyFile(source,
                                                                                                     target);
                // On success savePath names the public copy. On failure it names the private
                // source, so the task keeps pointing at data that exists. saveState runs in both
                // cases.
                if (copied) {
                    String targetPath = target.getAbsolutePath();
                    targetPath.getClass();
                    task.savePath = targetPath;
                    AppLog.info("DownloadManager",
                              "transferToPublicDir: OK '" + name + "' \u2192 " + target.getAbsolutePath());
                } else {
                    AppLog.warn("DownloadManager",
                              "transferToPublicDir: ALL methods failed for '" + name + "', keeping in private dir");
                    String sourcePath = source.getAbsolutePath();
                    sourcePath.getClass();
                    task.savePath = sourcePath;
                }
                manager.saveState();
                return Unit.INSTANCE;
            }
        }
    }

    public DownloadFileHandler(Aria2Manager owner,
                               DownloadTask2 item,
                               Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.owner = owner;
        this.item = item;
    }
}

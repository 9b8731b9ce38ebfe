/*
 * Runs one of several coroutine jobs chosen by the integer variant. Variant 0 lists up to 100
 * files that sit beside a given file, filtered and sorted relative to its base name. Variant 1
 * deletes cache files and, if the flag is set, info files, then reports counts and bytes. The two
 * constructors fill the same three fields. create and invoke rebuild a fresh instance with the
 * same variant and fields, and invokeSuspend switches on the variant to do the work.
 */
package unnamed;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.List;

public final class LogTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds a File (variant 0), a MediaType2 or null (variant 1), or a TunnelRegistry (variants 2
     * and 3).
     */
    public final Object subject;
    /**
     * Holds the MediaAccessService for variants 0 and 1, and a String for variants 2 and 3.
     */
    public final Object argument;
    public final int variant;
    public final boolean flag;

    /**
     * Used by create and invoke for variants 2 and 3.
     */
    public LogTask(boolean z, Object obj, String str, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.flag = z;
        this.subject = obj;
        this.argument = str;
    }

    /**
     * Used by create and invoke for variants 0 and 1.
     */
    public LogTask(Object obj, MediaAccessService mediaAccessService, boolean z, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.subject = obj;
        this.argument = mediaAccessService;
        this.flag = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int variant = this.variant;
        Object argument = this.argument;
        Object subject = this.subject;
        // Any variant other than 0, 1 or 2 is rebuilt as variant 3.
        switch (variant) {
            case 0:
                return new LogTask((File) subject, (MediaAccessService) argument, this.flag, continuation, 0);
            case 1:
                return new LogTask((MediaType2) subject, (MediaAccessService) argument, this.flag, continuation, 1);
            case 2:
                return new LogTask(this.flag, (TunnelRegistry) subject, (String) argument, continuation, 2);
            default:
                return new LogTask(this.flag, (TunnelRegistry) subject, (String) argument, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineContextOwner coroutineContextOwner = (CoroutineContextOwner) obj;
        Continuation continuation = (Continuation) obj2;
        switch (variant) {
            case 0:
                // Each call runs a new instance with the new continuation, starting it at once
                // with Unit as input.
                return new LogTask((File) this.subject, (MediaAccessService) this.argument, this.flag, continuation, 0).invokeSuspend(unit);
            case 1:
                return new LogTask((MediaType2) this.subject, (MediaAccessService) this.argument, this.flag, continuation, 1).invokeSuspend(unit);
            case 2:
                return new LogTask(this.flag, (TunnelRegistry) this.subject, (String) this.argument, continuation, 2).invokeSuspend(unit);
            default:
                return new LogTask(this.flag, (TunnelRegistry) this.subject, (String) this.argument, continuation, 3).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object input) {
        int variant = this.variant;
        String log = "";
        int infoCount = 0;
        Object argument = this.argument;
        Object subject = this.subject;
        boolean flag = this.flag;
        switch (variant) {
            case 0: {
                // Rethrows if the resumed input holds a failure.
                ResultKt.throwOnFailure(input);
                String baseName = FilesKt.getNameWithoutExtension((File) subject);
                File parentFile = ((File) subject).getParentFile();
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                ListSequence listSequence = new ListSequence(MediaAccessService.collectFiles(parentFile, linkedHashMap), 1);
                MediaFilter mediaFilter = new MediaFilter(flag, (MediaAccessService) argument, baseName);
                // Keeps entries accepted by the MediaFilter, which is built from the flag, the
                // service and the base name, and then by the RouteRegistrar bound to the parent
                // directory.
                FilteredSequence filtered = Iterables.filter(new FilteredSequence(listSequence, true, mediaFilter), new RouteRegistrar(parentFile, 2));
                ApprovalComparator approvalComparator = new ApprovalComparator((MediaAccessService) argument);
                ChainedFileComparator chainedFileComparator = new ChainedFileComparator(approvalComparator, baseName);
                // Sorts with the approval comparator chained with the base name, keeps the first
                // 100, and maps each to an entry, so the list never exceeds 100 items.
                return Iterables.toList(Iterables.map(Iterables.take(new SortedSequence(filtered, new ComparatorWrapper(chainedFileComparator, 2), 1), 100), new FileEntryMapper((MediaAccessService) argument, baseName)));
            }
            case 1: {
                MediaAccessService mediaAccessService = (MediaAccessService) argument;
                ResultKt.throwOnFailure(input);
                MediaType2 mediaType2 = (MediaType2) subject;
                // A key of "abc" gives the prefix "abc_". A null type leaves the prefix null, so
                // every regular file in the cache directory is deleted.
                String prefix = mediaType2 != null ? mediaType2.key.concat("_") : null;
                List items = MediaAccessService.ITEMS;
                int deletedCount = 0;
                long deletedBytes = 0;
                // listFiles returns null when the path is not a readable directory. The loop is
                // then skipped, and the count and byte total stay zero.
                File[] files = mediaAccessService.cacheDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            if (prefix == null || StringsKt.startsWith(file.getName(), prefix, false)) {
                                // The length is read before deleting, since a deleted file no
                                // longer reports its size. Only successful deletes add to the
                                // totals.
                                long length = file.length();
                                if (file.delete()) {
                                    deletedCount++;
                                    deletedBytes += length;
                                }
                            }
                        }
                    }
                }
                // The flag also clears files under filesDir/video_info whose names end with
                // ".json" or ".fail", matched case-sensitively.
                if (flag) {
                    File[] infoFiles = new File(mediaAccessService.context.getFilesDir(), "video_info").listFiles();
                    if (infoFiles != null) {
                        for (File infoFile : infoFiles) {
                            if (infoFile.isFile()) {
                                String name = infoFile.getName();
                                if (StringsKt.endsWith(name, ".json", false) || StringsKt.endsWith(infoFile.getName(), ".fail", false)) {
                                    if (infoFile.delete()) {
                                        infoCount++;
                                    }
                                }
                            }
                        }
                    }
                }
                // For example, deleting two cache files of 10 and 30 bytes with the flag false
                // yields 2, 40 and 0.
                return new CacheClearResult(new Integer(deletedCount), new Long(deletedBytes), new Integer(infoCount));
            }
        }
    }
}

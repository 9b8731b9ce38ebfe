package unnamed;

import kotlin.Result;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;

/** Extracts one file from a tar.gz archive, at most 100663296 bytes. */
public abstract class TarGzExtract {
    public static Serializable extractTarGz(File archive, File target, String entryName) {
        entryName.getClass();
        GZIPInputStream gZIPInputStream;
        try {
            gZIPInputStream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive), 65536));
        }
        catch (Throwable throwable) {
            return new Result.Failure(throwable);
        }
        long size;
        try {
            size = TarGzExtract.extractTarEntry(gZIPInputStream, entryName, target);
        }
        catch (Throwable throwable) {
            Throwable failure;
            try {
                CloseableKt.closeFinally(gZIPInputStream, throwable);
                failure = throwable;
            }
            catch (Throwable closeFailure) {
                failure = closeFailure;
            }
            return new Result.Failure(failure);
        }
        try {
            gZIPInputStream.close();
            return size;
        }
        catch (Throwable throwable) {
            return new Result.Failure(throwable);
        }
    }

    // Reads a NUL-terminated field and trims it.
    public static String readCString(byte[] bytes, int offset, int length) {
        int end = offset;
        while (end < offset + length && bytes[end] != 0) {
            ++end;
        }
        return StringsKt.trim(new String(bytes, offset, end - offset, Charsets.UTF_8)).toString();
    }

    public static long extractTarEntry(GZIPInputStream gZIPInputStream, String entryName, File target) throws IOException {
        byte[] header = new byte[512];
        while (true) {
            int read;
            for (int offset = 0; offset < 512; offset += read) {
                read = gZIPInputStream.read(header, offset, 512 - offset);
                if (read < 0) {
                    throwIllegalState(TextHelpers.concatPair("tar \u5305\u63d0\u524d\u7ed3\u675f\uff0c\u672a\u627e\u5230 ", entryName));
                    return 0L;
                }
            }
            // An all-zero header block marks the end of the archive.
            int index = 0;
            while (index < 512 && header[index] == 0) {
                ++index;
            }
            if (index >= 512) {
                throwIllegalState(TextHelpers.concatPair("tar \u5305\u5185\u4e0d\u5b58\u5728 ", entryName));
                return 0L;
            }
            String name = TarGzExtract.readCString(header, 0, 100);
            String sizeField = TarGzExtract.readCString(header, 124, 12);
            // Strip spaces and NUL characters from both ends of the octal size.
            int start = 0;
            int end = sizeField.length() - 1;
            boolean startFound = false;
            while (start <= end) {
                char c = sizeField.charAt(!startFound ? start : end);
                boolean blank = c == ' ' || c == '\u0000';
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                        continue;
                    }
                    ++start;
                    continue;
                }
                if (!blank) break;
                --end;
            }
            String sizeText = sizeField.subSequence(start, end + 1).toString();
            long size;
            if (sizeText.length() == 0) {
                size = 0L;
            } else {
                Long parsed = StringsKt.toLongOrNull(sizeText, 8);
                if (parsed == null) {
                    throwIllegalState("tar \u5934 size \u5b57\u6bb5\u975e\u6cd5: '" + sizeText + "'");
                    return 0L;
                }
                size = parsed;
            }
            byte typeFlag = header[156];
            boolean regularFile = typeFlag == 0 || typeFlag == 48;
            long paddedSize = (511L + size) / 512L * 512L;
            if (regularFile && StringsKt.substringAfterLast(name, '/', name).equals(entryName)) {
                if (size > 0L) {
                    if (size > 100663296L) {
                        throw new IllegalStateException(entryName + " \u89e3\u5305\u540e " + size + " \u5b57\u8282\uff0c\u8d85\u8fc7\u4e0a\u9650 100663296");
                    }
                    target.delete();
                    FileOutputStream output = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[65536];
                        int count;
                        for (long remaining = size; remaining > 0L; remaining -= (long)count) {
                            count = gZIPInputStream.read(buffer, 0, (int)Math.min(remaining, 65536L));
                            if (count < 0) {
                                throw new IllegalStateException("tar \u6570\u636e\u6bb5\u63d0\u524d\u7ed3\u675f\uff0c\u5269\u4f59 " + remaining + " \u5b57\u8282");
                            }
                            output.write(buffer, 0, count);
                        }
                    }
                    catch (Throwable throwable) {
                        CloseableKt.closeFinally(output, throwable);
                        throw throwable;
                    }
                    output.close();
                    return size;
                }
                throwIllegalState(TextHelpers.concatPlain(entryName, " \u5728 tar \u5305\u5185\u4e3a\u7a7a\u6587\u4ef6"));
                return 0L;
            }
            byte[] skipBuffer = new byte[32768];
            int skipped;
            for (long remaining = paddedSize; remaining > 0L; remaining -= (long)skipped) {
                skipped = gZIPInputStream.read(skipBuffer, 0, (int)Math.min(remaining, 32768L));
                if (skipped < 0) {
                    throwIllegalState(TextHelpers.concatPair("tar \u5305\u63d0\u524d\u7ed3\u675f\uff0c\u672a\u627e\u5230 ", entryName));
                    return 0L;
                }
            }
        }
    }

    private static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}

/*
 * Serves two roles. An instance implements several callback interfaces, and `kind` picks which
 * delegate runs for FTP file filtering and for representation creation; the failure, chunk and
 * completion callbacks do nothing. The static helpers each build a message and throw one exception
 * type, and they never return normally. The helpers that throw checked exceptions go through
 * rethrow, so callers need no throws clause for them.
 */
package unnamed;

import com.hierynomus.spnego.SpnegoException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.spec.InvalidKeySpecException;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.mail.internet.AddressException;
import javax.mail.internet.ParseException;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.imap.IMAP;
import org.jupnp.http.HttpFetch;
import org.jupnp.http.Representation;

public final class ThrowUtils implements FTPFileFilter, FailureCallback, DataCallback, ResultSink, HttpFetch.RepresentationFactory, IMAP.IMAPChunkListener {
    /**
     * Selects behaviour: accept tests only for kind 0, while createRepresentation tests for 8 and
     * 9; every other value takes the default branch.
     */
    public final int kind;

    public ThrowUtils(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(FTPFile file) {
        // For kind 0 a file passes whenever it is non-null; every other kind defers to
        // FTPFileFilters.b.
        switch (kind) {
            case 0:
                return Objects.nonNull(file);
            default:
                return FTPFileFilters.b(file);
        }
    }

    @Override
    public void onFailure(u82 wrappedCall, Throwable throwable) {
    }

    @Override
    public void onChunk(u82 wrappedCall, ByteBuffer byteBuffer) {
    }

    @Override
    public boolean chunkReceived(IMAP imap) {
        // The result comes straight from IMAP.a on the same connection.
        return IMAP.a(imap);
    }

    @Override
    public Representation createRepresentation(URLConnection url, InputStream str) throws IOException {
        // Kinds 8 and 9 each pick their own HttpFetch factory; any other kind, including 0, uses
        // HttpFetch.b.
        switch (this.kind) {
            case 8:
                return HttpFetch.a(url, str);
            case 9:
                return HttpFetch.c(url, str);
            default:
                return HttpFetch.b(url, str);
        }
    }

    @Override
    public void onComplete(u82 call) {
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * A null value makes toString throw NullPointerException, which the catch rethrows unchanged
     * in place of the ParseException.
     */
    public static void throwParse(Object value) {
        try {
            throw new ParseException(value.toString());
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static void throwIllegalStateWithMessage(Object value, String message) {
        // The message comes first, then the value: message "bad id: " with value 7 gives "bad id:
        // 7", and a null value appends "null".
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwIllegalArgumentWithMessage(Object value, String message, Object extraTag, Object extraValue) {
        // Parts are joined with no separators, so callers must put any spacing into message and
        // extraTag.
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        sb.append(extraTag);
        sb.append(extraValue);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIo(String value) {
        try {
            throw new IOException(value);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static void throwUnsupported(String message, Object extraTag, Object extraValue) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(extraTag);
        sb.append(extraValue);
        throw new UnsupportedOperationException(sb.toString());
    }

    public static void throwAddress(String message, String value) {
        try {
            throw new AddressException(message, value);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static void throwFormatted(String message, Object[] args) {
        // A format string that does not match args throws IllegalFormatException from
        // String.format instead of the exception built here.
        throw new IllegalArgumentException(String.format(message, args));
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwValidation(Object value, String message) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        throw new ValidationException(sb.toString());
    }

    public static void throwIllegalStateAppended(Object value, String message, Object extraTag, Object extraValue) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        sb.append(extraTag);
        sb.append(extraValue);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwState(String value) {
        try {
            throw new StateException(value);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static void throwAssertion(String message, Object extraTag, Object extraValue) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(extraTag);
        sb.append(extraValue);
        throw new AssertionError(sb.toString());
    }

    public static void throwIllegalStateCause(Throwable cause) {
        throw new IllegalStateException(cause);
    }

    public static void throwValidationAppended(Object value, String message) {
        throw new ValidationException(new StringBuilder(message).append(value).toString());
    }

    public static void throwNullPointer(String value) {
        throw new NullPointerException(value);
    }

    /**
     * Unlike the other helpers, this one declares its checked exception and ends the message with
     * a period, so "key size " with 3 gives "key size 3.".
     */
    public static void throwInvalidKeySpec(Object value, String message) throws InvalidKeySpecException {
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        sb.append((Object) ".");
        throw new InvalidKeySpecException(sb.toString());
    }

    public static void throwAssertionAppended(Object value, String message) {
        throw new AssertionError(new StringBuilder(message).append(value).toString());
    }

    public static void throwIoAppended(Object value, String message) {
        // The StringBuilder work sits inside the try, so an exception from value.toString would
        // also escape through rethrow in place of the IOException.
        try {
            StringBuilder sb = new StringBuilder(message);
            sb.append(value);
            throw new IOException(sb.toString());
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static void throwSpnego(Object value, String message) throws SpnegoException {
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        throw new SpnegoException(sb.toString());
    }

    /**
     * The erased generic cast lets any Throwable, checked or not, leave without a throws clause;
     * the RuntimeException return type exists only so callers can write throw rethrow(error).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}

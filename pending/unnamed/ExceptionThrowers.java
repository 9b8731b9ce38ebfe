/*
 * Gathers static helpers that each build a message and throw one exception, so callers can raise
 * an error in a single call. No static method here returns normally. Most join their arguments in
 * a fixed order with no separators, so callers must put any spacing or punctuation in the strings
 * they pass. The class also works as an FTP file filter by deferring to the library's filter
 * helper.
 */
package unnamed;

import com.sun.mail.iap.ParsingException;

import io.netty.util.AsciiString;

import java.io.IOException;

import javax.activation.UnsupportedDataTypeException;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.jupnp.model.message.header.InvalidHeaderException;

public final class ExceptionThrowers implements FTPFileFilter {
    /**
     * A closing single quote follows the value, so a prefix ending in an opening quote gives text
     * like Bad state 'x' for value x.
     */
    public static void throwStateWithValue(Object obj, String str) {
        throw new IllegalStateException(str + obj + '\'');
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwInvalidHeader(String str) {
        throw new InvalidHeaderException(str);
    }

    public static void throwStreamError() {
        throw new StreamException();
    }

    /**
     * The message is the element data's text followed directly by the index, so data "Index: "
     * with index 5 gives "Index: 5".
     */
    public static void throwIndexOutOfBounds(int size, int index, Object elementData) {
        // the first argument only sets the builder's initial capacity
        throw new IndexOutOfBoundsException(new StringBuilder(size).append(elementData).append(index).toString());
    }

    public static void throwIllegalArgumentAt(int i, String str) {
        throw new IllegalArgumentException(str + i + '.');
    }

    /**
     * Declares its checked IOException; j 10 and j2 8 give the message Out of size: 10 > 8.
     */
    public static void throwSizeExceeded(long j, long j2) throws IOException {
        throw new IOException("Out of size: " + j + " > " + j2);
    }

    public static void throwNumberFormat(AsciiString input) {
        throw new NumberFormatException(input.toString());
    }

    /**
     * Calls toString on the argument, so a null argument raises NullPointerException instead of
     * the intended exception.
     */
    public static void throwIllegalArgument(Object o) {
        throw new IllegalArgumentException(o.toString());
    }

    /**
     * The name comes first and the data's text after it; a null data object raises
     * NullPointerException.
     */
    public static void throwIllegalArgumentWith(Object data, String name) {
        throw new IllegalArgumentException(name + data.toString());
    }

    /**
     * The message order differs from the parameter order: detail message first, then point,
     * location info and coordinate.
     */
    public static void throwIllegalStateAll(Object pointLoc, String detailMessage, Object locationInfo, Object coord) {
        throw new IllegalStateException(detailMessage + pointLoc + locationInfo + coord);
    }

    public static void throwIndexOutOfBoundsMessage(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalArgumentDetails(String message, int length, Object details, int index) {
        throw new IllegalArgumentException(message + length + details + index);
    }

    /**
     * The message is the prefix plus the cause's text, and the cause goes to the constructor as
     * its second argument.
     */
    public static void throwWrapped(String str, Exception exc) {
        throw new WrappedException(str + exc, exc);
    }

    public static void throwIllegalStateDetails(String message, Object detail1, Object detail2) {
        throw new IllegalStateException(message + detail1 + detail2);
    }

    /**
     * The message is built with String.format, so a pattern that does not fit the arguments throws
     * a format exception instead.
     */
    public static void throwFormatted(String format, Object[] args) {
        throw new IndexOutOfBoundsException(String.format(format, args));
    }

    /**
     * Mutates the caller's builder by adding the index and a closing parenthesis before throwing.
     */
    public static void appendIndexAndThrow(StringBuilder sb, int index) {
        sb.append(index);
        sb.append(')');
        String sb2 = sb.toString();
        throw new IndexOutOfBoundsException(sb2);
    }

    /**
     * Mutates the caller's builder, adding " with " and the extra text before throwing.
     */
    public static void throwClassCast(StringBuilder msg, Object exceptionMessage) {
        String sb;
        msg.append(" with ");
        msg.append(exceptionMessage);
        sb = msg.toString();
        throw new ClassCastException(sb);
    }

    public static void throwIllegalStateAppended(StringBuilder msg, Object exceptionMessage, Object stateExceptionDescription) {
        String sb;
        msg.append(exceptionMessage);
        msg.append(stateExceptionDescription);
        sb = msg.toString();
        throw new IllegalStateException(sb);
    }

    public static void throwClassCastEmpty() {
        throw new ClassCastException();
    }

    public static void throwIllegalStateIndexed(int errorCode, String message) {
        throw new IllegalStateException(message + errorCode);
    }

    public static void throwIllegalArgumentValue(Object o, String message) {
        throw new IllegalArgumentException(message + o);
    }

    /**
     * Routes the parsing exception through sneakyThrow, so it leaves without a throws clause; the
     * outer throw never runs because sneakyThrow throws first.
     */
    public static void throwParsing(String s) {
        throw ExceptionThrowers.<RuntimeException>sneakyThrow(new ParsingException(s));
    }

    public static void throwIllegalArgumentAppended(StringBuilder builder, int errorCode) {
        String sb;
        builder.append(errorCode);
        sb = builder.toString();
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Like the size helper above, it declares its checked exception, so callers must catch or
     * declare it.
     */
    public static void throwUnsupportedDataType(Object o, String s) throws UnsupportedDataTypeException {
        throw new UnsupportedDataTypeException(s + o);
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateValue(Object obj, String message) {
        throw new IllegalStateException((message + obj).toString());
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * The filter decision comes entirely from the library's static helper.
     */
    @Override
    public boolean accept(FTPFile fTPFile) {
        return FTPFileFilters.a(fTPFile);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type parameter is unchecked and erased, so the original throwable is
        // thrown unchanged whatever T is.
        throw (T) thrown;
    }
}

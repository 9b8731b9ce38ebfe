/*
 * A small writer whose behaviour depends on kind and its sink. With a StringBuilder sink it
 * buffers text and turns it into RawToken or TextToken objects, with raw choosing which. With a
 * CharBuffer2 sink it writes numbers, chars and quoted, escaped strings straight into the buffer's
 * char array, advancing count. kind also picks the toString form, which reads sink and raw either
 * as a value or as a failure with a retry flag.
 */
package unnamed;

public class JsonWriter
{
    /**
     * Selects the toString form. The no-argument constructor sets 4 and the CharBuffer2
     * constructor sets 1.
     */
    public final int kind;
    public final Object sink;
    /**
     * When tokens are being buffered, true makes buildToken produce a RawToken. For kinds 0 and 3,
     * toString shows this flag.
     */
    public boolean raw;

    public JsonWriter(final boolean raw, final int kind, final Object sink) {
        this.kind = kind;
        this.sink = sink;
        this.raw = raw;
    }

    public void beginRaw() {
        this.raw = true;
    }

    /**
     * Returns null when nothing is buffered. Otherwise it wraps the text in a token under
     * scope.child(n) and empties the buffer, so the same text is never emitted twice.
     */
    public Token buildToken(final int n, final Scope scope) {
        final StringBuilder stringBuilder = (StringBuilder) this.sink;
        Token token;
        if (stringBuilder.length() > 0) {
            Scope child;
            String s;
            if (this.raw) {
                child = scope.child(n);
                s = stringBuilder.toString();
                final Token empty = TokenConstants.EMPTY;
                token = new RawToken(child, s);
            }
            else {
                child = scope.child(n);
                s = stringBuilder.toString();
                final Token empty = TokenConstants.EMPTY;
                token = new TextToken(child, s);
            }
            stringBuilder.setLength(0);
        }
        else {
            token = null;
        }
        return token;
    }

    public void endRaw() {
        this.raw = false;
    }

    public Token emitToken(final Token token, final Scope scope, final int n) {
        final Token empty = TokenConstants.EMPTY;
        Token result;
        // Pending text is flushed under the current mode before switching to raw. Text buffered
        // before a raw, separator or optional-template token therefore keeps its earlier kind.
        if (token instanceof OptionalTemplateExpression || token instanceof RawToken || token instanceof SeparatorToken) {
            result = this.buildToken(n, scope);
            if (!this.raw) {
                this.raw = true;
            }
        }
        else {
            // Any other token ends raw mode first, so the pending text becomes a TextToken.
            this.raw = false;
            result = this.buildToken(n, scope);
        }
        return result;
    }

    public void onBegin() {
    }

    public void onEnd() {
    }

    public void resetRaw() {
        this.raw = false;
    }

    /**
     * Byte, short and int values are widened to long and appended as decimal text; for example,
     * (byte)-5 is written as -5.
     */
    public void writeByte(final byte n) {
        ((CharBuffer2) this.sink).append(String.valueOf((long) n));
    }

    public void writeChar(final char c) {
        final CharBuffer2 out = (CharBuffer2) this.sink;
        // Makes room for one char at count before writing it and advancing count.
        out.ensureCapacity(out.count, 1);
        ((char[]) out.buffer)[out.count++] = c;
    }

    public void writeInt(final int i) {
        ((CharBuffer2) this.sink).append(String.valueOf((long) i));
    }

    public void writeLong(final long i) {
        ((CharBuffer2) this.sink).append(String.valueOf(i));
    }

    public void writeShort(final short n) {
        ((CharBuffer2) this.sink).append(String.valueOf((long) n));
    }

    /**
     * Writes s wrapped in double quotes. The fast path copies s whole and scans it; if no char has
     * a nonzero class in charClasses, it only adds the closing quote. For example, "ab" at count 0
     * fills indices 0 to 3 and sets count to 4. Otherwise the output is rewritten from the first
     * such char onward.
     */
    public void writeString(final String s) {
        s.getClass();
        final CharBuffer2 out = (CharBuffer2) this.sink;
        // Reserves room for the string plus its two quotes.
        out.ensureCapacity(out.count, s.length() + 2);
        final char[] chars = (char[]) out.buffer;
        final int count = out.count;
        int n = count + 1;
        chars[count] = '\"';
        final int length = s.length();
        s.getChars(0, length, chars, n);
        final int end = n + length;
        int i = n;
        while (i < end) {
            final char c = chars[i];
            // At the first character that needs escaping, rewrite the rest of the string escaped
            if (c < BooleanParser.charClasses.length && BooleanParser.charClasses[c] != 0) {
                // j restarts at that char's index in s and output resumes at i, so the
                // already-copied prefix that needed no escaping is kept.
                for (int remaining = s.length(), j = i - n; j < remaining; ++j) {
                    // Capacity is checked at every step, because escapes can make the output
                    // longer than the reserved length plus two.
                    out.ensureCapacity(i, 2);
                    final char ch = s.charAt(j);
                    if (ch < BooleanParser.charClasses.length) {
                        final byte b = BooleanParser.charClasses[ch];
                        if (b != 0) {
                            // Class 1 means a whole replacement string taken from replacements.
                            // Any other nonzero class is written as a backslash followed by the
                            // class value as a char.
                            if (b != 1) {
                                final char[] escaped = (char[]) out.buffer;
                                escaped[i] = '\\';
                                escaped[i + 1] = (char) b;
                                i += 2;
                                out.count = i;
                            }
                            else {
                                final String replacement = BooleanParser.replacements[ch];
                                replacement.getClass();
                                out.ensureCapacity(i, replacement.length());
                                final char[] target = (char[]) out.buffer;
                                replacement.getChars(0, replacement.length(), target, i);
                                out.count = replacement.length() + i;
                                i += replacement.length();
                            }
                        }
                        else {
                            final char[] plain = (char[]) out.buffer;
                            plain[i] = (char) ch;
                            ++i;
                        }
                    }
                    else {
                        final char[] plain = (char[]) out.buffer;
                        plain[i] = (char) ch;
                        ++i;
                    }
                }
                // Writes the closing quote after the escaped text; count ends one past it.
                out.ensureCapacity(i, 1);
                ((char[]) out.buffer)[i] = '\"';
                out.count = i + 1;
                return;
            }
            ++i;
        }
        chars[end] = '\"';
        out.count = end + 1;
    }

    public JsonWriter() {
        this.kind = 4;
        this.sink = new StringBuilder();
        this.raw = false;
    }

    public JsonWriter(final CharBuffer2 sink) {
        this.kind = 1;
        this.sink = sink;
        this.raw = true;
    }

    /**
     * Kind 3 prints the sink's text, or FALL_THROUGH when raw is set. Kind 0 prints the sink as a
     * failure, which requires an Exception sink, with raw as the retry flag. Every other kind uses
     * Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 3: {
                if (this.raw) {
                    return "FALL_THROUGH";
                }
                return String.valueOf(this.sink);
            }
            case 0: {
                return String.format("%s@%x[failure=%s,retry=%b]", JsonWriter.class.getSimpleName(), this.hashCode(), (Exception) this.sink, this.raw);
            }
        }
    }
}

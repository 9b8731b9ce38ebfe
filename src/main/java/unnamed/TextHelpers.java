/*
 * Static helpers that build strings through StringBuilder in fixed argument orders, combine
 * hashes, map small int codes to bytes or names, write a boolean preference and log a joined
 * message.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class TextHelpers {

    /**
     * Maps 1 to 6 onto fixed byte codes, for example 4 gives 3 and 5 gives 7; any other input
     * throws NullPointerException through throw null.
     */
    public static byte toByteCode(int i) {
        switch (i) {
            case 1:
                return (byte) 0;
            case 2:
                return (byte) 1;
            case 3:
                return (byte) 2;
            case 4:
                return (byte) 3;
            case 5:
                return (byte) 7;
            case 6:
                return (byte) 8;
            default:
                throw null;
        }
    }

    /**
     * Returns 1, 2 or 3 unchanged; any other value throws NullPointerException.
     */
    public static int fromCompact(int compactId) {
        if (compactId != 1 && compactId != 2) {
            if (compactId == 3) {
                return 3;
            }
            throw null;
        }
        return compactId;
    }

    /**
     * Example: base 0, mult 31 and value "a" give (97 + 0) * 31 = 3007; a null value throws.
     */
    public static int combineHash(int base, int mult, String value) {
        return (value.hashCode() + base) * mult;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so true with base 0 and mult 2
     * gives 2462.
     */
    public static int combineBoolHash(boolean flag, int base, int mult) {
        return (Boolean.hashCode(flag) + base) * mult;
    }

    /**
     * Output order is prefix, middle, then lastChar, even though the char is the first argument.
     */
    public static String concatWithChar(char lastChar, String prefix, String middle) {
        return new StringBuilder(prefix).append(middle).append(lastChar).toString();
    }

    public static String concatWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }


    /**
     * j goes after suffix: ("a", 1, 2, "b") gives "a1b2".
     */
    public static String concatIntPair(String prefix, int i, int j, String suffix) {
        return new StringBuilder(prefix).append(i).append(suffix).append(j).toString();
    }

    public static String concatPair(String prefix, String middle) {
        return new StringBuilder(prefix).append(middle).toString();
    }

    public static String concatFour(String prefix, String middle, String suffix, String postfix) {
        return new StringBuilder(prefix).append(middle).append(suffix).append(postfix).toString();
    }

    /**
     * Mutates sb and returns its whole content, not only the appended part.
     */
    public static String appendIntString(StringBuilder sb, int i, String suffix) {
        sb.append(i);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendLong(StringBuilder sb, String suffix, long value) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendStringLongString(StringBuilder sb, String prefix, long middle, String suffix) {
        sb.append(prefix);
        sb.append(middle);
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder builderIntStrings(int base, String a, String b) {
        return new StringBuilder(a).append(base).append(b);
    }

    /**
     * base lands between c and d: the result reads a, b, c, base, d.
     */
    public static StringBuilder builderFiveArgs(int base, String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(base).append(d);
    }

    public static StringBuilder newBuilder(String first) {
        return new StringBuilder().append(first);
    }

    public static StringBuilder builderFromFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * getClass only forces a null check; the new list is empty and copies nothing from the
     * collection.
     */
    public static ArrayList emptyListFor(Collection collection) {
        collection.getClass();
        return new ArrayList();
    }

    /**
     * apply commits the in-memory change at once and writes to storage in the background.
     */
    public static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Joins the four parts in argument order and logs them through AppLog.info under tag.
     */
    public static void reportError(String prefixA, String prefixB, String infix, String suffix, String tag) {
        AppLog.info(tag, new StringBuilder(prefixA).append(prefixB).append(infix).append(suffix).toString());
    }

    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static String concatPlain(String a, String b) {
        return a + b;
    }

    public static String concatFourPlain(String w, String x, String y, String z) {
        return w + x + y + z;
    }

    /**
     * Values outside 1 to 6 return the four-letter text "null", not a null reference.
     */
    public static String signatureAlgorithmName(int algorithm) {
        switch (algorithm) {
            case 1:
                return "ANON";
            case 2:
                return "RSA";
            case 3:
                return "DSA";
            case 4:
                return "ECDSA";
            case 5:
                return "ED25519";
            case 6:
                return "ED448";
            default:
                return "null";
        }
    }

    /**
     * 1 gives INVARIANT, 2 IN_VARIANCE, 3 OUT_VARIANCE; anything else the text "null".
     */
    public static String varianceName(int variance) {
        if (variance != 1) {
            if (variance != 2) {
                return variance != 3 ? "null" : "OUT_VARIANCE";
            }
            return "IN_VARIANCE";
        }
        return "INVARIANT";
    }
}

/*
 * Holds the caseId-selected conversions of dotted IPv4 text to a number, trimming, and a non-empty
 * test, with any other caseId rejected by name.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.ranges.IntRange;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * One function object per case. caseId picks the branch, and arg is cast to the type that branch
 * expects. The other cases wait in pending/unnamed/NetworkProbe.2.java.
 */
public final class NetworkProbe implements Function1 {

   public final int caseId;

   public NetworkProbe(int caseId) {
      this.caseId = caseId;
   }

   @Override
   public final Object invoke(Object arg) {
      switch(this.caseId) {
      case 7: {
         String address = (String)arg;
         address.getClass();
         // Without a limit empty pieces are kept, so "1..2.3" splits into four parts, and the
         // empty one is rejected below.
         List parts = StringsKt.split(address, new String[]{"."}, false, 0);
         if (parts.size() != 4) {
            return null;
         }

         for (Object item : parts) {
            String p = (String)item;
            // Along with the 0..255 check, 1 to 3 characters are allowed, so leading zeros pass
            // and "010" reads as 10.
            if (p.length() == 0 || p.length() > 3) {
               return null;
            }

            IntRange octet = new IntRange(0, 255);
            Integer val = StringsKt.toIntOrNull(p);
            if (val == null || !octet.contains(val)) {
               return null;
            }
         }

         long acc = 0L;
         for (Object item : parts) {
            acc = acc << 8 | Long.parseLong((String)item) & 0xffL;
         }

         return acc;
      }
      case 25: {
         String text = (String)arg;
         text.getClass();
         return StringsKt.trim(text).toString();
      }
      case 26: {
         String text = (String)arg;
         text.getClass();
         // Whitespace-only text also counts as non-empty here.
         return text.length() > 0;
      }
      default:
         throw new UnsupportedOperationException("NetworkProbe case " + this.caseId);
      }
   }
}

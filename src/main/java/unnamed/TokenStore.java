/*
 * Bounded store of random tokens, each mapped to a name and a last-use timestamp. issueToken first
 * drops entries older than the TTL, then evicts the oldest entries until there is room. It then
 * stores a new 32-byte random token encoded as unpadded URL-safe Base64. resolveToken returns the
 * token's name and refreshes its timestamp, so the TTL counts from last use. Eviction and
 * resolve-time expiry remove an entry only if it still maps to the value that was read.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TokenStore {
    public final long ttlMillis;
    public final int maxEntries;
    public final Function0 clock;
    public final ConcurrentHashMap tokens;
    public final SecureRandom random;

    /**
     * Mode 1 allows 4 tokens that live 30 minutes (1800000 ms); any other value allows 64 tokens
     * that live 10 minutes (600000 ms). Both modes take time from CurrentTimeMillisReference.
     */
    public TokenStore(int i) {
        switch (i) {
            case 1:
                this.ttlMillis = 1800000L;
                this.maxEntries = 4;
                CurrentTimeMillisReference sessionClock = CurrentTimeMillisReference.INSTANCE;
                this.clock = sessionClock;
                this.tokens = new ConcurrentHashMap();
                this.random = new SecureRandom();
                return;
            default:
                this.ttlMillis = 600000L;
                this.maxEntries = 64;
                CurrentTimeMillisReference tokenClock = CurrentTimeMillisReference.INSTANCE;
                this.clock = tokenClock;
                this.tokens = new ConcurrentHashMap();
                this.random = new SecureRandom();
                return;
        }
    }

    public String issueToken(String str) {
        long now = ((Number) this.clock.invoke()).longValue();
        Iterator it = this.tokens.entrySet().iterator();
        while (it.hasNext()) {
            // Expiry is strict. With 600000 ms, an entry stamped at 0 is kept when now is 600000
            // and dropped when now is 600001.
            if (now - ((NamedTimestamp) ((Map.Entry) it.next()).getValue()).timestamp > this.ttlMillis) {
                it.remove();
            }
        }
        // Evicts the oldest entries until there is room for a new one.
        while (this.tokens.size() >= this.maxEntries) {
            Iterator entries = this.tokens.entrySet().iterator();
            Object oldest;
            if (!entries.hasNext()) {
                oldest = null;
            } else {
                oldest = entries.next();
                if (entries.hasNext()) {
                    // Linear scan for the smallest timestamp; on a tie, the entry seen first in
                    // iteration order is kept.
                    long oldestTimestamp = ((NamedTimestamp) ((Map.Entry) oldest).getValue()).timestamp;
                    do {
                        Object candidate = entries.next();
                        long timestamp = ((NamedTimestamp) ((Map.Entry) candidate).getValue()).timestamp;
                        if (oldestTimestamp > timestamp) {
                            oldest = candidate;
                            oldestTimestamp = timestamp;
                        }
                    } while (entries.hasNext());
                }
            }
            Map.Entry entry = (Map.Entry) oldest;
            // An iterator that finds no entries ends eviction, even if size still reported the map
            // as full.
            if (entry == null) {
                break;
            }
            this.tokens.remove(entry.getKey(), entry.getValue());
        }
        // 32 random bytes encode to 43 Base64 characters without padding.
        byte[] bArr = new byte[32];
        this.random.nextBytes(bArr);
        String encodeToString = Base64.getUrlEncoder().withoutPadding().encodeToString(bArr);
        // The clock is read again here, so the stored timestamp can be later than the now used for
        // expiry.
        this.tokens.put(encodeToString, new NamedTimestamp(str, ((Number) this.clock.invoke()).longValue()));
        encodeToString.getClass();
        return encodeToString;
    }

    /**
     * Returns the name a token was issued for, or null when the token is unknown or older than the
     * TTL. A token in use takes the current time, so it lasts while it is being used.
     */
    public String resolveToken(String str) {
        NamedTimestamp entry = (NamedTimestamp) this.tokens.get(str);
        if (entry == null) {
            return null;
        }
        long now = ((Number) this.clock.invoke()).longValue();
        if (now - entry.timestamp > this.ttlMillis) {
            // The two-argument remove deletes this exact entry only, leaving the key in place if
            // another thread has since mapped it to a new value.
            this.tokens.remove(str, entry);
            return null;
        }
        // The timestamp is updated in place on the shared NamedTimestamp, so every holder of that
        // object sees the refresh.
        entry.timestamp = now;
        return entry.name;
    }
}

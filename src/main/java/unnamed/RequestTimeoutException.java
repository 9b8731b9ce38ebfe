/*
 * A TimeoutException subtype with no added state, which lets callers catch request timeouts on
 * their own.
 */
package unnamed;

import java.util.concurrent.TimeoutException;

public final class RequestTimeoutException extends TimeoutException {
}

/*
 * Forwarding wrapper around another dz2 held in e: every overridden method calls the same method
 * on e and returns its result.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class aj0 extends dz2 {
    public dz2 e;

    /**
     * getClass rejects a null target with NullPointerException before it is stored. Because e is
     * public and non-final, the target can be replaced later.
     */
    public aj0(dz2 timeout) {
        super();
        timeout.getClass();
        this.e = timeout;
    }

    @Override
    public final dz2 a() {
        return this.e.a();
    }

    @Override
    public final dz2 b() {
        return this.e.b();
    }

    @Override
    public final long c() {
        return this.e.c();
    }

    @Override
    public final dz2 d(long j) {
        return this.e.d(j);
    }

    @Override
    public final boolean e() {
        return this.e.e();
    }

    @Override
    public final void f() throws InterruptedIOException {
        this.e.f();
    }

    @Override
    public final dz2 g(long j) {
        TimeUnit.MILLISECONDS.getClass();
        return this.e.g(j);
    }
}

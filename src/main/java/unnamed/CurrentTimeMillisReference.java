/*
 * A Kotlin function reference to System.currentTimeMillis that can be passed wherever a Function0
 * is expected; invoke boxes the current time in milliseconds as a Long.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMillisReference extends FunctionReferenceImpl implements Function0 {

    @Override
    public final Object invoke() {
        return java.lang.Long.valueOf(java.lang.System.currentTimeMillis());
    }

    /**
     * One shared instance; arity 0 matches the no-argument JVM signature given with it.
     */
    public static final CurrentTimeMillisReference INSTANCE = new CurrentTimeMillisReference(0, java.lang.System.class, "currentTimeMillis",
            "currentTimeMillis()J", 0);

    public CurrentTimeMillisReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}

/*
 * Abstract base that is both a Kotlin Lambda and a Runnable; it adds no members.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

public abstract class AbstractRunnableTask extends Lambda implements Runnable {
}

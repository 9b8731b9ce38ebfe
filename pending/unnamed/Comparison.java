/*
 * Contract for comparing two Comparand values under an AbstractDescriptor state, alongside a
 * count.
 */
package unnamed;

public interface Comparison {
    int compare(Comparand compareContinuation, Comparand compareContinuation2, AbstractDescriptor typeCheckerState);

    int getCount();
}

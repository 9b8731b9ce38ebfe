/*
 * Contract for rules that test a Context2 and describe themselves, both in general and for a given
 * context.
 */
package unnamed;

public interface RuleMatcher {
    boolean matches(Context2 context);

    String getDescription();

    String describe(Context2 context);
}

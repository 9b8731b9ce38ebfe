/*
 * Builds an Entry from an AsyncResultService and an int argument.
 */
package unnamed;

public interface RequestFactory extends BaseFactory {
    Entry build(AsyncResultService aria2Service, int i);
}

/*
 * Abstract subclass of BaseContext that declares no members of its own.
 */
package unnamed;

public abstract class AbstractBase extends BaseContext {
}

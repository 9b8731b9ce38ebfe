/*
 * Function marker that reports an integer arity through getArity.
 */
package unnamed;

public interface HasArity extends FunctionMarker {
   int getArity();
}

/*
 * Defines a coroutine context element that reads and writes S values against a context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ValueSerializer<S> extends CoroutineContext.Element {
  S read(CoroutineContext reader);

  void write(CoroutineContext wr, S src);
}

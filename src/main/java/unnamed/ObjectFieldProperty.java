/*
 * Builds an unbound Kotlin property reference for a property in a class-based container, and reads
 * it by calling the reflective getter on the given receiver.
 */
package unnamed;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class ObjectFieldProperty extends PropertyReference1 {
  public ObjectFieldProperty(
      KDeclarationContainer objectField,
      String defaultName,
      String name) {
    // The final flag is 1 unless the container is a KClass. The cast throws ClassCastException for
    // containers that are not ClassBasedDeclarationContainer.
    super(CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) objectField).getJClass(), defaultName, name, !(objectField instanceof KClass) ? 1 : 0);
  }

  @Override
  public Object get(Object object) {
    return getGetter().call(object);
  }
}

package unnamed;

public class ObjectFieldProperty extends PropertyRef {
  public ObjectFieldProperty(
      DeclarationContainer objectField,
      String defaultName,
      String name) {
    super(CallableRef.NO_RECEIVER, ((ClassBackedContainer) objectField).getJavaClass(), defaultName, name, !(objectField instanceof ClassDeclaration) ? 1 : 0);
  }

  @Override
  public Object get(Object object) {
    return getGetter().call(object);
  }
}

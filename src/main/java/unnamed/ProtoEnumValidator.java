package unnamed;

public final class ProtoEnumValidator implements NumberValidator {
  public static final NumberValidator INSTANCE = new ProtoEnumValidator();

  @Override
  public final boolean isValid(int number) {
    return EnumNumberMapper.forNumber(number) != 0;
  }
}

/*
 * Treats a number as in range exactly when EnumNumberMapper.forNumber returns nonzero for it.
 */
package unnamed;

import com.google.protobuf.Internal.EnumVerifier;

public final class ProtoEnumValidator implements EnumVerifier {
  public static final EnumVerifier INSTANCE = new ProtoEnumValidator();

  @Override
  public final boolean isInRange(int number) {
    return EnumNumberMapper.forNumber(number) != 0;
  }
}

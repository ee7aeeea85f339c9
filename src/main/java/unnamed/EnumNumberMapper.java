package unnamed;

/**
 * The proto enum that ProtoEnumValidator checks, with its constants turned into ints as R8 does:
 * forNumber gives a constant's ordinal + 1 for a known wire number and 0 for an unknown one. The
 * sources do not say which enum it is, so its wire numbers are those in NUMBERS.
 */
public final class EnumNumberMapper {
    public static int[] NUMBERS = {};

    public static int forNumber(int number) {
        for (int i = 0; i < NUMBERS.length; i++) {
            if (NUMBERS[i] == number) {
                return i + 1;
            }
        }
        return 0;
    }
}

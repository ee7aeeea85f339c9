package unnamed;

/**
 * Unique resource ids for the drawables.
 */
public final class DrawableIds {

    public static final int abc_vector_test;

    static {
        // Assigned in a static block, so the value is not a compile-time constant and is not
        // copied into classes that read it.
        abc_vector_test = 2131230804;
    }

}

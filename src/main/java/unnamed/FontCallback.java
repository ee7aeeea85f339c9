package unnamed;

/**
 * Receives the outcome of a FontLoader request: a typeface, or a result code.
 */
public interface FontCallback {
    void onTypefaceResult(FontLoader.LoadResult result);
}

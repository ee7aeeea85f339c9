package unnamed;

/**
 * Data that a decoder cannot decode.
 */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}

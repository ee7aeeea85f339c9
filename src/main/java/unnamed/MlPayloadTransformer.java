package unnamed;

import com.google.android.datatransport.Transformer;

/**
 * Hands log bytes that are already encoded to the transport unchanged.
 */
public final class MlPayloadTransformer implements Transformer<byte[], byte[]> {
    public static final MlPayloadTransformer INSTANCE = new MlPayloadTransformer();

    @Override
    public byte[] apply(byte[] payload) {
        return payload;
    }
}

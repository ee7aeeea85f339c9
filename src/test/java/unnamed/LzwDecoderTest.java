/*
 * Feeds hand-packed LZW code streams to LzwDecoder.decode, each opening with code 256 and closing
 * with 257. One case uses a code that the table is still defining. One undoes predictor 12 over
 * two-byte rows. One leaves out the end code and expects a DecodeException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class LzwDecoderTest {
    /** Packs 9-bit codes, most significant bit first. */
    static ByteBuffer pack(int... codes) {
        StringBuilder bits = new StringBuilder();
        for (int code : codes) {
            // Left-pads each code's binary form to nine digits; for example 65 becomes 001000001.
            bits.append(String.format("%9s", Integer.toBinaryString(code)).replace(' ', '0'));
        }
        while (bits.length() % 8 != 0) bits.append('0');
        byte[] out = new byte[bits.length() / 8];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        return ByteBuffer.wrap(out);
    }

    static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    public void decodesTableCodesIncludingOneNotYetDefined() throws Exception {
        // 258 = "AB"; 260 is being defined by this very code: "AB" + 'A'.
        ByteBuffer data = pack(256, 'A', 'B', 258, 260, 257);
        // Traced: A, then B (adds 258), then AB (adds 259 = BA), then ABA for 260, giving ABABABA.
        assertArrayEquals("ABABABA".getBytes(), bytes(LzwDecoder.decode(data, null)));
    }

    @Test
    public void undoesPngPredictorRowByRow() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("Predictor", 12);
        params.put("Columns", 2);
        // Row 1: Sub filter over 1,1; row 2: Up filter over 1,1.
        ByteBuffer data = pack(256, 1, 1, 1, 2, 1, 1, 257);
        // Each row starts with its filter byte. Sub turns 1,1 into 1,2, then Up adds the row above
        // to 1,1, giving 2,3.
        assertArrayEquals(new byte[] {1, 2, 2, 3}, bytes(LzwDecoder.decode(data, new DecodeParams(params))));
    }

    @Test(expected = DecodeException.class)
    public void refusesDataWithoutEndCode() throws Exception {
        LzwDecoder.decode(pack(256, 'A', 'B'), null);
    }
}

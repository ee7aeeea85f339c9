/*
 * Reverses the prediction step on a decoded byte stream, row by row. create reads Predictor,
 * Colors, BitsPerComponent and Columns from the decode parameters, and returns null when there is
 * nothing to undo. apply walks whole rows, adding back each byte's neighbour (left, up, their
 * average or the Paeth choice). It keeps the previously decoded row as the reference for the next
 * one. paeth is the neighbour choice used by filter 4.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Undoes the prediction that a stream's decode parameters name: TIFF predictor 2 (8-bit
 * components) or the PNG predictors 10 to 15, where each row starts with its filter type.
 */
public class Predictor {
    public final int algorithm;
    public final int colors;
    public final int bitsPerComponent;
    public final int columns;

    public Predictor(int algorithm, int colors, int bitsPerComponent, int columns) {
        this.algorithm = algorithm;
        this.colors = colors;
        this.bitsPerComponent = bitsPerComponent;
        this.columns = columns;
    }

    /** Null for Predictor 1, which means none. */
    public static Predictor create(DecodeParams params) throws DecodeException {
        Map<String, Object> entries = params.getEntries();
        // Missing or non-numeric entries take the defaults: no prediction, one color, 8 bits, one
        // column.
        int algorithm = intEntry(entries, "Predictor", 1);
        if (algorithm == 1) {
            return null;
        }
        if (algorithm != 2 && (algorithm < 10 || algorithm > 15)) {
            throw new DecodeException("Unknown predictor: " + algorithm);
        }
        return new Predictor(algorithm, intEntry(entries, "Colors", 1),
                intEntry(entries, "BitsPerComponent", 8), intEntry(entries, "Columns", 1));
    }

    /**
     * A Number is truncated by intValue, so 2.9 reads as 2; anything else, or a missing key, falls
     * back.
     */
    public static int intEntry(Map<String, Object> entries, String key, int fallback) {
        Object value = entries.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** A last row that is cut short is dropped. */
    public ByteBuffer apply(ByteBuffer data) throws DecodeException {
        boolean tiff = algorithm == 2;
        if (tiff && bitsPerComponent != 8) {
            throw new DecodeException("TIFF predictor needs 8 bits per component");
        }
        // Example: Colors 3, BitsPerComponent 8, Columns 4 give pixelBytes 3 and rowBytes 12, so a
        // PNG stride is 13 with the filter byte; 1 bit and 10 columns give rowBytes 2, and
        // pixelBytes never drops below 1.
        int pixelBytes = Math.max(1, (colors * bitsPerComponent + 7) / 8);
        int rowBytes = (colors * bitsPerComponent * columns + 7) / 8;
        byte[] in = new byte[data.remaining()];
        // Reading through a duplicate leaves the caller's buffer position where it was.
        data.duplicate().get(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // previous starts as zeros, so the first row's up and upLeft are 0, as the PNG filters
        // require.
        byte[] previous = new byte[rowBytes];
        byte[] row = new byte[rowBytes];
        int stride = tiff ? rowBytes : rowBytes + 1;
        for (int pos = 0; pos + stride <= in.length; pos += stride) {
            // TIFF predictor 2 on 8-bit components is the PNG Sub filter on every row.
            int filter = tiff ? 1 : in[pos];
            // For PNG the copy starts one byte into the stride, past the filter byte; for TIFF at
            // the stride's start.
            System.arraycopy(in, pos + stride - rowBytes, row, 0, rowBytes);
            for (int i = 0; i < rowBytes; i++) {
                int left = i >= pixelBytes ? row[i - pixelBytes] & 0xff : 0;
                int up = previous[i] & 0xff;
                int upLeft = i >= pixelBytes ? previous[i - pixelBytes] & 0xff : 0;
                // The filter comes from each row's own byte, so Predictor 10 to 15 all decode
                // alike; a byte above 127 reads as negative and reaches default.
                switch (filter) {
                    case 0:
                        break;
                    case 1:
                        // Byte addition wraps modulo 256, which is the arithmetic these filters
                        // rely on.
                        row[i] += left;
                        break;
                    case 2:
                        row[i] += up;
                        break;
                    case 3:
                        // left and up are unsigned 0 to 255, so the average floors: 200 and 101
                        // give 150.
                        row[i] += (left + up) / 2;
                        break;
                    case 4:
                        row[i] += paeth(left, up, upLeft);
                        break;
                    default:
                        throw new DecodeException("Unknown PNG filter: " + filter);
                }
            }
            out.write(row, 0, rowBytes);
            // Swapping the buffers makes the decoded row the next row's previous without a new
            // array; the old previous is fully overwritten by the next copy.
            byte[] done = previous;
            previous = row;
            row = done;
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * Returns whichever of left, up and upLeft is closest to left + up - upLeft, preferring left
     * and then up on ties. For example, left 10, up 20, upLeft 15 give p 15 and return upLeft;
     * left 100, up 50, upLeft 50 give p 100 and return left.
     */
    public static int paeth(int left, int up, int upLeft) {
        int p = left + up - upLeft;
        int toLeft = Math.abs(p - left);
        int toUp = Math.abs(p - up);
        int toUpLeft = Math.abs(p - upLeft);
        if (toLeft <= toUp && toLeft <= toUpLeft) {
            return left;
        }
        return toUp <= toUpLeft ? up : upLeft;
    }
}

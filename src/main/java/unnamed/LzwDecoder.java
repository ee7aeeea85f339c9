/*
 * Decodes LZWDecode-style data: codes of 9 to 12 bits are read most-significant bit first, 256
 * resets the table, 257 ends the data, and a predictor may run afterwards. decodeStream pulls
 * codes through readCode and grows the shared table, nextCode and codeBits, and resetTable rewinds
 * the last two.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class LzwDecoder
{
    public static int EOD = 257;
    public static int CLEAR_TABLE = 256;
    /**
     * 4096 slots cover every 12-bit code, and the constructor makes slots 0 to 255 single bytes.
     */
    public byte[][] table = new byte[4096][];
    public int nextCode = 0;
    public int bytePos, bitPos;
    public int codeBits = 9;
    public ByteBuffer source;

    public LzwDecoder(ByteBuffer source)
    {
        for (int i = 0; i < 256; i++)
        {
            table[i] = new byte[1];
            table[i][0] = (byte) i;
        }
        // New entries start at 258 because 256 and 257 are reserved control codes.
        nextCode = 258;
        codeBits = 9;
        this.source = source;
        bytePos = bitPos = 0;
    }

    /**
     * Decode the data and apply the predictor from the params, if any.
     */
    public static ByteBuffer decode(ByteBuffer data, DecodeParams params)
    throws DecodeException
    {
        LzwDecoder reader = new LzwDecoder(data);
        ByteBuffer res = reader.decodeStream();
        // The predictor runs only when the params name one and Predictor.create returns non-null.
        if (params != null && params.getEntries().containsKey("Predictor"))
        {
            Predictor predictor = Predictor.create(params);
            if (predictor != null)
            {
                res = predictor.apply(res);
            }
        }
        return res;
    }

    /**
     * Build the decoded stream.
     */
    public final ByteBuffer decodeStream()
    throws DecodeException
    {
        // Starting at CLEAR_TABLE means the first code is handled like one that follows a reset:
        // it is written out and no entry is added.
        int oldCode = CLEAR_TABLE;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true)
        {
            int nextCode = readCode();
            if (nextCode == -1)
            {
                // Running out of bits before the end code is an error rather than a normal end.
                throw new DecodeException("Missed the stop code in LZWDecode!");
            }
            if (nextCode == EOD)
            {
                break;
            }
            if (nextCode == CLEAR_TABLE)
            {
                resetTable();
            }
            else if (oldCode == CLEAR_TABLE)
            {
                if (nextCode >= this.nextCode || table[nextCode] == null)
                {
                    throw new DecodeException("Invalid code in LZWDecode!");
                }
                baos.write(table[nextCode], 0, table[nextCode].length);
            }
            else
            {
                if (nextCode > this.nextCode || (nextCode < this.nextCode && table[nextCode] == null)
                        || table[oldCode] == null)
                {
                    throw new DecodeException("Invalid code in LZWDecode!");
                }
                // For a known code, its bytes are written and the previous string plus this
                // string's first byte becomes the next entry, as long as the table has room.
                if (nextCode < this.nextCode)
                {
                    baos.write(table[nextCode], 0, table[nextCode].length);
                    if (this.nextCode < table.length)
                    {
                        byte[] newEntry = new byte[table[oldCode].length + 1];
                        System.arraycopy(table[oldCode], 0, newEntry, 0, table[oldCode].length);
                        newEntry[table[oldCode].length] = table[nextCode][0];
                        table[this.nextCode++] = newEntry;
                    }
                }
                else
                {
                    // A code equal to nextCode is not defined yet, so its string is built as the
                    // previous string plus that string's first byte. For example, "AB" gives
                    // "ABA".
                    if (this.nextCode >= table.length)
                    {
                        throw new DecodeException("Invalid code in LZWDecode!");
                    }
                    byte[] newEntry = new byte[table[oldCode].length + 1];
                    System.arraycopy(table[oldCode], 0, newEntry, 0, table[oldCode].length);
                    newEntry[table[oldCode].length] = newEntry[0];
                    baos.write(newEntry, 0, newEntry.length);
                    table[this.nextCode++] = newEntry;
                }
                // The width grows one code early: at 9 bits, once nextCode reaches 511, the next
                // code is read with 10 bits. The width never goes above 12.
                if (this.nextCode >= (1 << codeBits) - 1 && codeBits < 12)
                {
                    codeBits++;
                }
            }
            oldCode = nextCode;
        }
        return ByteBuffer.wrap(baos.toByteArray());
    }

    /**
     * Read the next code as an int value.
     */
    public final int readCode()
    {
        int out = 0;
        // len is the number of bits left in the current byte. For example, with bitPos 3 and 9-bit
        // codes, 5 bits come from this byte and 4 from the next, and bitPos ends at 4.
        int len = 8 - bitPos;
        // Returns -1 once fewer bits than the code width remain from the current position.
        if ((source.limit() - bytePos) * 8 - bitPos < codeBits)
        {
            return -1;
        }
        int bitsToRead = codeBits;
        while (bitsToRead > 0)
        {
            // Reads by absolute index from 0 up to the limit, ignoring the buffer's position.
            byte d = source.get(bytePos);
            if (len > bitsToRead)
            {
                len = bitsToRead;
            }
            bitsToRead -= len;
            // Takes len bits starting at bitPos and shifts them left by the count still to read,
            // so the first bits land in the high positions of the code.
            out = (out | ((((d >> (8 - bitPos - len)) & (255 >> (8 - len)))) << bitsToRead));
            if ((bitPos += len) >= 8)
            {
                bitPos = 0;
                bytePos++;
            }
            len = 8;
        }
        return out;
    }

    /**
     * Clear the table.
     */
    public final void resetTable()
    {
        // Only the counters are rewound: entries above 257 stay in the array until new codes
        // overwrite them.
        nextCode = 258;
        codeBits = 9;
    }
}

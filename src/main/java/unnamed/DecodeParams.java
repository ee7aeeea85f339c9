package unnamed;

import java.util.Map;

/**
 * A stream's decode parameters (PDF DecodeParms) by name, such as Predictor, Colors,
 * BitsPerComponent and Columns.
 */
public class DecodeParams {
    public final Map<String, Object> entries;

    public DecodeParams(Map<String, Object> entries) {
        this.entries = entries;
    }

    public Map<String, Object> getEntries() {
        return entries;
    }
}

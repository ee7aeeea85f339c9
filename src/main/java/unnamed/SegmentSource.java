/*
 * Exposes a TrackGroup, plus a Format and start and end values for each index below length().
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface SegmentSource {
    TrackGroup getTable();

    Format getItem(int index);

    int getStart(int index);

    int getEnd(int index);

    int length();
}

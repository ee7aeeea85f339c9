/*
 * Provides a base edge renderer that reports no content and draws a straight line of the given
 * length, ignoring center and progress.
 */
package unnamed;

import com.google.android.material.shape.ShapePath;

public class LineSegmentRenderer {
    public boolean hasContent() {
        return false;
    }

    public void startSegment(final float length, final float center, final float progress, final ShapePath path) {
        path.lineTo(length, 0.0f);
    }
}

package unnamed;

public class LineSegmentRenderer {
    public boolean hasContent() {
        return false;
    }

    public void startSegment(final float length, final float center, final float progress, final OutlinePath path) {
        path.lineTo(length, 0.0f);
    }
}

package unnamed;

/**
 * Items with start and end positions, accessed by index.
 */
public interface SegmentSource {
    SegmentTable getTable();

    SegmentItem getItem(int index);

    int getStart(int index);

    int getEnd(int index);

    int length();
}

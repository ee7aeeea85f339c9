package unnamed;

/**
 * What ItemParcelCreator reads from a parcel: field 1, an int, and field 2, a String array.
 */
public final class ParcelItem {
    public final int type;
    public final String[] values;

    public ParcelItem(int type, String[] values) {
        this.type = type;
        this.values = values;
    }
}

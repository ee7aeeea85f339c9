package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ItemParcelCreator implements Parcelable.Creator {
    /*
     * @see Parcelable.Creator#createFromParcel(Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // leftMost is where this object's data ends. Fields are read until the position reaches
        // it.
        int leftMost = ParcelReader.validateHeader(parcel);
        // A field missing from the parcel leaves 0 or null here.
        int n = 0;
        String[] value = null;
        while (parcel.dataPosition() < leftMost) {
            int m = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(m)) {
                case 1:
                    n = ParcelReader.readInt(parcel, m);
                    break;
                case 2:
                    value = ParcelReader.readStringArray(parcel, m);
                    break;
                // Unknown field ids are skipped, so parcels with extra fields can still be read.
                default:
                    ParcelReader.skipField(parcel, m);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, leftMost);
        return new ParcelItem(n, value);
    }

    /*
     * @see Parcelable.Creator#newArray(int)
     */
    @Override
    public final Object[] newArray(int size) {
        return new ParcelItem[size];
    }
}

/*
 * Reads a safe-parcel encoded object into a ParcelItem, taking field 1 as an int and field 2 as a
 * string array, with n staying 0 and value staying null when a field is absent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ItemParcelCreator implements Parcelable.Creator {
    /*
     * @see Parcelable.Creator#createFromParcel(Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end position of this object, and the loop reads field
        // headers until the parcel reaches it.
        int leftMost = SafeParcelReader.validateObjectHeader(parcel);
        int n = 0;
        String[] value = null;
        while (parcel.dataPosition() < leftMost) {
            int m = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(m)) {
                case 1:
                    n = SafeParcelReader.readInt(parcel, m);
                    break;
                case 2:
                    value = SafeParcelReader.createStringArray(parcel, m);
                    break;
                default:
                    // Unknown field ids are stepped over, so the loop still ends at the object's
                    // end.
                    SafeParcelReader.skipUnknownField(parcel, m);
                    break;
            }
        }
        // Checks that the read stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, leftMost);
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

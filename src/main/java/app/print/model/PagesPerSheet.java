/*
 * Four-value setting that writeToParcel stores as its ordinal int.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PagesPerSheet implements Parcelable {
    ONE,
    TWO,
    FOUR,
    NINE;

    public static final Creator<PagesPerSheet> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // The declaration order is the wire format: ordinal 3 decodes to NINE, not to the
            // number 9, and inserting a constant would shift every later value.
            return PagesPerSheet.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PagesPerSheet[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}

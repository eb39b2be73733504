/*
 * Four quality levels, each parcelled as its ordinal int.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PrintQuality implements Parcelable {
    DRAFT,
    STANDARD,
    HIGH,
    PHOTO;

    public static final Creator<PrintQuality> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // Ordinal 3 decodes to PHOTO; an out-of-range int throws
            // ArrayIndexOutOfBoundsException, so both sides must declare the same constants in the
            // same order.
            return PrintQuality.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PrintQuality[size];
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

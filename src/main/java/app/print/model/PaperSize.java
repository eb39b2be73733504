/*
 * Seven paper sizes, each parcelled as its ordinal.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperSize implements Parcelable {
    A4,
    A5,
    B5,
    LTR,
    INCH_4x6,
    INCH_5x7,
    INCH_8x10;

    public static final Creator<PaperSize> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // values() returns a fresh array on each call; index 4 maps to INCH_4x6, and indexes
            // below 0 or above 6 throw.
            return PaperSize.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PaperSize[size];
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

/*
 * Orientation setting that is parcelled as its ordinal.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperDirection implements Parcelable {
    PORTRAIT,
    LANDSCAPE;

    public static final Creator<PaperDirection> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // Ordinal 0 reads back as PORTRAIT and 1 as LANDSCAPE; any other int throws
            // ArrayIndexOutOfBoundsException instead of giving a default.
            return PaperDirection.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PaperDirection[size];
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

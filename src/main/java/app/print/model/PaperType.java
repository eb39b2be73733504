/*
 * Paper type setting with two values, parcelled by ordinal.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperType implements Parcelable {
    PLAIN_PAPER,
    PHOTO_PAPER;

    public static final Creator<PaperType> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // Only 0 and 1 are valid here; any other int throws ArrayIndexOutOfBoundsException,
            // because there is no fallback constant.
            return PaperType.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PaperType[size];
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

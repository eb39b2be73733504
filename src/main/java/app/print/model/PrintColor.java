/*
 * Three colour modes that travel across a Parcel as ordinals.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PrintColor implements Parcelable {
    COLOR,
    COLOR_MIXED_BLACK,
    BLACK_WHITE;

    public static final Creator<PrintColor> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // Position decides the value: 1 decodes to COLOR_MIXED_BLACK, so the constant order
            // must match on the writing and reading sides.
            return PrintColor.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PrintColor[size];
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

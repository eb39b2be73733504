/*
 * Page-range choice with three values, parcelled by ordinal.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PrintRange implements Parcelable {
    ALL_PAGE,
    CURRENT_PAGE,
    SPECIFY_PAGE;

    public static final Creator<PrintRange> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // The int indexes values() directly: 2 gives SPECIFY_PAGE, while 3 or a negative value
            // throws instead of falling back to ALL_PAGE.
            return PrintRange.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PrintRange[size];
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

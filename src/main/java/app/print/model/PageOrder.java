/*
 * Two-value setting that crosses a Parcel as its ordinal int.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageOrder implements Parcelable {
    FRONT_TO_BACK,
    BACK_TO_FRONT;

    public static final Creator<PageOrder> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // The ordinal indexes values(), so both processes must declare the constants in the
            // same order; an unknown int throws ArrayIndexOutOfBoundsException.
            return PageOrder.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PageOrder[size];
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

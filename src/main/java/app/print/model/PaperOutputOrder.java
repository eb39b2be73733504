/*
 * Two-value output setting whose Parcel form is just its ordinal int.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperOutputOrder implements Parcelable {
    ONE_BY_ONE,
    PAGE_BY_PAGE;

    public static final Creator<PaperOutputOrder> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // The int written by writeToParcel selects the constant by position, so reordering
            // ONE_BY_ONE and PAGE_BY_PAGE would swap their meaning.
            return PaperOutputOrder.values()[parcel.readInt()];
        }

        public final Object[] newArray(int size) {
            return new PaperOutputOrder[size];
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

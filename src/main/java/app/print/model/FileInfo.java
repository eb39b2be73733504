package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class FileInfo implements Parcelable {
    public String title, path, mimeType, label;

    public static final Creator<FileInfo> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            FileInfo fileInfo = new FileInfo();
            // Fields are read in the same order writeToParcel writes them (title, path, mimeType,
            // label), so reordering either side alone shifts every value.
            fileInfo.title = parcel.readString();
            fileInfo.path = parcel.readString();
            fileInfo.mimeType = parcel.readString();
            fileInfo.label = parcel.readString();
            return fileInfo;
        }

        public final Object[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.path);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.label);
    }
}

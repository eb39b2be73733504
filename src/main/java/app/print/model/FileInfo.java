package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class FileInfo implements Parcelable {
    public String path, name, size, modifiedTime;

    public static final Creator<FileInfo> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            FileInfo fileInfo = new FileInfo();
            // Fields are read in the same order writeToParcel writes them (path, name, size,
            // modifiedTime), so reordering either side alone shifts every value.
            fileInfo.path = parcel.readString();
            fileInfo.name = parcel.readString();
            fileInfo.size = parcel.readString();
            fileInfo.modifiedTime = parcel.readString();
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
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeString(this.size);
        parcel.writeString(this.modifiedTime);
    }
}

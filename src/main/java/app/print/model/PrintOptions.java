/*
 * Print settings that cross a Parcel: nine enum settings, a page-number string, a copy count and a
 * borderless flag. writeToParcel and CREATOR handle these twelve fields in one shared sequence,
 * and the four-argument constructor fills every field it is not given with a fixed default.
 */
package app.print.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PrintOptions implements Parcelable {
    public PrintQuality printQuality;
    public PrintColor printColor;
    public PaperType paperType;
    public PaperSize paperSize;
    public PaperDirection paperDirection;
    public PrintRange printRange;
    public String specifyPageNumber;
    public int printCopy;
    public PaperOutputOrder paperOutputOrder;
    public PageOrder pageOrder;
    public PagesPerSheet nup;
    public boolean borderlessPrint;

    public static final Creator<PrintOptions> CREATOR = new Creator() {
        // Each read must mirror the matching write; if two lines were swapped, the string and int
        // reads would be misaligned.
        public final Object createFromParcel(Parcel parcel) {
            PrintOptions po = new PrintOptions();
            // writeParcelable stores the class name before the ordinal, so a null enum field comes
            // back as null.
            po.printQuality = parcel.readParcelable(PrintQuality.class.getClassLoader());
            po.printColor = parcel.readParcelable(PrintColor.class.getClassLoader());
            po.paperType = parcel.readParcelable(PaperType.class.getClassLoader());
            po.paperSize = parcel.readParcelable(PaperSize.class.getClassLoader());
            po.paperDirection = parcel.readParcelable(PaperDirection.class.getClassLoader());
            po.printRange = parcel.readParcelable(PrintRange.class.getClassLoader());
            po.specifyPageNumber = parcel.readString();
            po.printCopy = parcel.readInt();
            po.paperOutputOrder = parcel.readParcelable(PaperOutputOrder.class.getClassLoader());
            po.pageOrder = parcel.readParcelable(PageOrder.class.getClassLoader());
            po.nup = parcel.readParcelable(PagesPerSheet.class.getClassLoader());
            // The flag travels as an int, and only 1 reads back as true.
            po.borderlessPrint = parcel.readInt() == 1;
            return po;
        }

        @Override
        public final Object[] newArray(int size) {
            return new PrintOptions[size];
        }
    };

    /**
     * Leaves every field null, 0 or false; CREATOR then fills each field from the Parcel.
     */
    public PrintOptions() {
    }

    /**
     * The other fields default to colour, portrait, all pages, an empty page string, one copy,
     * one-by-one output, front-to-back order and one page per sheet.
     */
    public PrintOptions(PrintQuality printQuality, PaperType paperType, PaperSize paperSize, boolean borderlessPrint) {
        this.printQuality = printQuality;
        this.printColor = PrintColor.COLOR;
        this.paperType = paperType;
        this.paperSize = paperSize;
        this.paperDirection = PaperDirection.PORTRAIT;
        this.printRange = PrintRange.ALL_PAGE;
        this.specifyPageNumber = "";
        this.printCopy = 1;
        this.paperOutputOrder = PaperOutputOrder.ONE_BY_ONE;
        this.pageOrder = PageOrder.FRONT_TO_BACK;
        this.nup = PagesPerSheet.ONE;
        this.borderlessPrint = borderlessPrint;
    }

    @Override
    public final String toString() {
        // The single quotes make an empty specifyPageNumber show as '' instead of nothing.
        return "printQuality=" + this.printQuality + ", printColor=" + this.printColor + ", paperType=" + this.paperType + ", paperSize=" + this.paperSize + ", paperDirection=" + this.paperDirection + ", printRange=" + this.printRange + ", specifyPageNumber='" + this.specifyPageNumber + "', printCopy=" + this.printCopy + ", paperOutputOrder=" + this.paperOutputOrder + ", pageOrder=" + this.pageOrder + ", nup=" + this.nup + ", borderlessPrint=" + this.borderlessPrint;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout; any new field must be added at the same position in
        // createFromParcel.
        dest.writeParcelable(this.printQuality, flags);
        dest.writeParcelable(this.printColor, flags);
        dest.writeParcelable(this.paperType, flags);
        dest.writeParcelable(this.paperSize, flags);
        dest.writeParcelable(this.paperDirection, flags);
        dest.writeParcelable(this.printRange, flags);
        dest.writeString(this.specifyPageNumber);
        dest.writeInt(this.printCopy);
        dest.writeParcelable(this.paperOutputOrder, flags);
        dest.writeParcelable(this.pageOrder, flags);
        dest.writeParcelable(this.nup, flags);
        dest.writeInt(this.borderlessPrint ? 1 : 0);
    }
}

package app.print.model;

/**
 * One print template in a template category: its shown name and the URL of its preview image.
 */
public final class GuideItem {
    public final String name;
    public final String image;

    public GuideItem(String name, String image) {
        this.name = name;
        this.image = image;
    }
}

/*
 * Grid tile holding an icon resource id and one text, which the constructor copies into label,
 * title and name. image is the only mutable field; it stays null until a caller assigns it, and
 * getImagePath returns it unchanged.
 */
package com.fennotro.data;

/**
 * A tile of a services grid: its icon and its text. The screens read the text as label, title or
 * name: all three hold it. image (a server image path) is null for tiles with a drawable icon.
 */
public class ServiceTile {
    public final int icon;
    public final String label;
    public final String title;
    public final String name;
    public String image;

    public ServiceTile(int icon, String label) {
        this.icon = icon;
        this.label = label;
        this.title = label;
        this.name = label;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return icon;
    }

    public String getImagePath() {
        return image;
    }
}

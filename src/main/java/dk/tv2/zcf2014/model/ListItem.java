package dk.tv2.zcf2014.model;

/**
 * One entry of the section menu: a title with a left icon.
 */
public class ListItem {

    public final String title;
    public final int iconResId;

    public ListItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }
}

/*
 * A menu entry as a title resource id and an icon resource id.
 */
package ru.mibevo.purrapy;

public class AppMenuItem {
    public int title;
    public int icon;
    public AppMenuItem(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}

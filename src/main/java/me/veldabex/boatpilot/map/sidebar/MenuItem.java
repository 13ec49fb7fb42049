/*
 * Plain holder for one side-menu entry: its kind, the string resource for its title and the
 * drawable resource for its icon.
 */
package me.veldabex.boatpilot.map.sidebar;

public class MenuItem {
    /**
     * Kinds of entry; the sidebar reports the tapped entry's kind to its listener.
     */
    public enum Type {
        ACCOUNT,
        LOGIN,
        FAVORITES,
        SEARCH,
        ROUTES,
        MAPS,
        TRACKS,
        MESSAGES,
        SHARE,
        POLYGON,
        SETTINGS,
        FAQ,
        SYSLOG,
        SHAREDB,
        ZOOM,
        QUIT,
        TRACKLOG
    }

    public MenuItem(final Type type, final int titleId, final int drawableId) {
        this.type = type;
        this.titleId = titleId;
        this.drawableId = drawableId;
    }

    public int titleId;
    public int drawableId;
    public Type type;
}

/*
 * Immutable value for one account menu row: an id, an optional title and icon, and whether the row
 * is drawn as selected.
 */
package me.veldabex.boatpilot.screens.account2.menu;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import lombok.Data;

@Data
public final class MenuItem {

    /**
     * NO_ID equals none of the ids below, so using it as the selected id leaves every row
     * unselected.
     */
    public static final int NO_ID = -1;
    public static final int ID_PROFILE = 0;
    public static final int ID_MY_BOAT = 1;
    public static final int ID_POINTS = 2;
    public static final int ID_POINTS_FAQ = 3;

    private final int id;
    @Nullable
    private final String title;
    private final boolean isSelected;
    @Nullable
    private final Drawable icon;

    public MenuItem(int id, @Nullable String title, boolean isSelected,
                    @Nullable Drawable icon) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }
}

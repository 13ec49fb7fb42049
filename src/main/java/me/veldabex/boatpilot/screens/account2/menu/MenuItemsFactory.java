/*
 * Builds the account menu entries from resources and marks as selected the entry whose id equals
 * the requested one.
 */
package me.veldabex.boatpilot.screens.account2.menu;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;

public final class MenuItemsFactory {

    @NonNull
    private final Resources mResources;

    public MenuItemsFactory(@NonNull Resources resources) {
        mResources = resources;
    }

    @NonNull
    public List<MenuItem> createMenuItems(int selectedId) {
        // The list holds three entries in this order: profile, points, then points FAQ.
        List<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(createItem(MenuItem.ID_PROFILE, R.string.account_menu_profile_title, selectedId,
                R.drawable.account_menu_item_image_profile));
        menuItems.add(createItem(MenuItem.ID_POINTS, R.string.account_menu_points_title,
                selectedId, R.drawable.account_menu_item_image_points));
        menuItems.add(createItem(MenuItem.ID_POINTS_FAQ, R.string.account_menu_points_faq,
                selectedId, R.drawable.account_menu_item_image_bp_faq));

        return menuItems;
    }

    private MenuItem createItem(int id, int titleRes, int selectedId, int iconRes) {
        // With selectedId 2 only the points entry is selected; an id that matches no entry, such
        // as NO_ID, selects none.
        boolean selected = (id == selectedId);
        // Title and icon are resolved from resources on every call.
        return new MenuItem(id, mResources.getString(titleRes), selected,
                mResources.getDrawable(iconRes));
    }
}

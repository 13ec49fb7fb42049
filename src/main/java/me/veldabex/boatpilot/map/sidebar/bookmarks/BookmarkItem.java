/*
 * Immutable row model for one bookmark in the sidebar list, built by BookmarkItemFactory and read
 * by BookmarksAdapter; @Data supplies the getters plus value-based equals, hashCode and toString.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import lombok.Data;

@Data
final class BookmarkItem {
    /**
     * Row id that the list gets from getItemId, derived from the hash of the bookmark id string.
     */
    private final long id;
    private final String bookmarkId, landmarkId;
    private final String title, description, region;
    private final int iconResId;
    private final int iconColor;

    public BookmarkItem(
            long id,
            String bookmarkId,
            String landmarkId,
            String title,
            String description,
            String region,
            @DrawableRes int iconResId,
            @ColorInt int iconColor) {
        this.id = id;
        this.bookmarkId = bookmarkId;
        this.landmarkId = landmarkId;
        this.title = title;
        this.description = description;
        this.region = region;
        this.iconResId = iconResId;
        this.iconColor = iconColor;
    }

}

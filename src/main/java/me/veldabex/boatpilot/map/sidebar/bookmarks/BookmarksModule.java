/*
 * Binds a BookmarkItemFactory built from an injected Context, one per BookmarksScope component.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class BookmarksModule {
    @Provides
    @BookmarksScope
    public BookmarkItemFactory itemFactory(Context context) {
        return new BookmarkItemFactory(context);
    }
}

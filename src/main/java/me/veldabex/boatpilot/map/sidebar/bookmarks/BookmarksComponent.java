/*
 * Dagger component that fills BookmarksListView's injected fields from the app-wide component it
 * depends on.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import dagger.Component;

import me.veldabex.boatpilot.di.BoatpilotComponent;

@BookmarksScope
@Component(
        dependencies = BoatpilotComponent.class,
        modules = BookmarksModule.class)
public interface BookmarksComponent {
    void inject(BookmarksListView bookmarksListView);
}

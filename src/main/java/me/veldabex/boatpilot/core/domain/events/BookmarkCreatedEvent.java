/*
 * Immutable event holding the Bookmark passed to its constructor, returned unchanged by getData.
 */
package me.veldabex.boatpilot.core.domain.events;

import me.veldabex.boatpilot.core.domain.entity.Bookmark;

public class BookmarkCreatedEvent {
    private final Bookmark data;

    public BookmarkCreatedEvent(Bookmark data) {
        this.data = data;
    }

    public Bookmark getData() {
        return data;
    }
}

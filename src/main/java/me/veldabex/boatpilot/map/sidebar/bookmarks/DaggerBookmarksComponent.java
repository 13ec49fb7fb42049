/*
 * Concrete BookmarksComponent, built through its Builder, which must receive the app-wide
 * component before build. Injection copies the bookmarks DAO, landmarks DAO, bus and effects from
 * that parent into a BookmarksListView. It throws NullPointerException if the parent returns null
 * for any of them.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import dagger.internal.Preconditions;

import me.veldabex.boatpilot.di.BoatpilotComponent;

public final class DaggerBookmarksComponent implements BookmarksComponent {
    private final BoatpilotComponent boatpilotComponent;

    private DaggerBookmarksComponent(Builder builder) {
        this.boatpilotComponent = builder.boatpilotComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(BookmarksListView bookmarksListView) {
        injectBookmarksListView(bookmarksListView);
    }

    /**
     * Each call asks the parent component again, so the view receives whatever instances the
     * parent hands out at that time.
     */
    private BookmarksListView injectBookmarksListView(BookmarksListView instance) {
        BookmarksListView_MembersInjector.injectBookmarksDao(instance, Preconditions.checkNotNull(boatpilotComponent.bookmarks(), "Cannot return null from a non-@Nullable component method"));
        BookmarksListView_MembersInjector.injectLandmarkDao(instance, Preconditions.checkNotNull(boatpilotComponent.landmarks(), "Cannot return null from a non-@Nullable component method"));
        BookmarksListView_MembersInjector.injectEventManager(instance, Preconditions.checkNotNull(boatpilotComponent.bus(), "Cannot return null from a non-@Nullable component method"));
        BookmarksListView_MembersInjector.injectEffect(instance, Preconditions.checkNotNull(boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private BoatpilotComponent boatpilotComponent;

        private Builder() {
        }

        /**
         * Accepts a module only to null-check it; the module is not kept, since no binding used
         * here comes from it.
         */
        @Deprecated
        public Builder bookmarksModule(BookmarksModule bookmarksModule) {
            Preconditions.checkNotNull(bookmarksModule);
            return this;
        }

        public Builder boatpilotComponent(BoatpilotComponent boatpilotComponent) {
            this.boatpilotComponent = Preconditions.checkNotNull(boatpilotComponent);
            return this;
        }

        public BookmarksComponent build() {
            // Throws IllegalStateException if boatpilotComponent was never set.
            Preconditions.checkBuilderRequirement(boatpilotComponent, BoatpilotComponent.class);
            return new DaggerBookmarksComponent(this);
        }
    }
}

/*
 * Builds the landmark-details Model for Dagger. The factory keeps the module and four providers.
 * Each get() call pulls a value from every provider in a fixed order: landmark DAO, bookmarks DAO,
 * event bus, then comments DAO. It passes them to the module's model method. The static create and
 * proxyModel methods let callers build the factory or call the module without an instance. A null
 * Model is never returned; the check turns it into an exception.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;

public final class LandmarkDetailsModule_ModelFactory
    implements Factory<LandmarkDetailsContract.Model> {
  private final LandmarkDetailsModule module;

  private final Provider<LandmarkDao> landmarkDaoProvider;

  private final Provider<BookmarksDao> bookmarksDaoProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<CommentsDao> commentsDaoProvider;

  public LandmarkDetailsModule_ModelFactory(
      LandmarkDetailsModule module,
      Provider<LandmarkDao> landmarkDaoProvider,
      Provider<BookmarksDao> bookmarksDaoProvider,
      Provider<Bus> eventBusProvider,
      Provider<CommentsDao> commentsDaoProvider) {
    this.module = module;
    this.landmarkDaoProvider = landmarkDaoProvider;
    this.bookmarksDaoProvider = bookmarksDaoProvider;
    this.eventBusProvider = eventBusProvider;
    this.commentsDaoProvider = commentsDaoProvider;
  }

  /**
   * Nothing is cached here, so two get() calls ask the module twice, each with whatever the
   * providers return at that moment.
   */
  @Override
  public LandmarkDetailsContract.Model get() {
    return proxyModel(
        module,
        landmarkDaoProvider.get(),
        bookmarksDaoProvider.get(),
        eventBusProvider.get(),
        commentsDaoProvider.get());
  }

  public static LandmarkDetailsModule_ModelFactory create(
      LandmarkDetailsModule module,
      Provider<LandmarkDao> landmarkDaoProvider,
      Provider<BookmarksDao> bookmarksDaoProvider,
      Provider<Bus> eventBusProvider,
      Provider<CommentsDao> commentsDaoProvider) {
    return new LandmarkDetailsModule_ModelFactory(module, landmarkDaoProvider, bookmarksDaoProvider, eventBusProvider, commentsDaoProvider);
  }

  public static LandmarkDetailsContract.Model proxyModel(
      LandmarkDetailsModule instance,
      LandmarkDao landmarkDao,
      BookmarksDao bookmarksDao,
      Bus eventBus,
      CommentsDao commentsDao) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when model(...)
    // returns null, so the null shows up at injection time rather than at first use.
    return Preconditions.checkNotNull(
        instance.model(landmarkDao, bookmarksDao, eventBus, commentsDao), "Cannot return null from a non-@Nullable @Provides method");
  }
}

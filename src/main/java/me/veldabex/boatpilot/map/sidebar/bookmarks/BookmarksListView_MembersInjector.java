/*
 * Writes the four injected fields of BookmarksListView, which are package-visible so this code can
 * set them directly. injectMembers takes one value from each provider per call and assigns it, in
 * the order bookmarks DAO, landmark DAO, bus, effects. The static inject methods each do a single
 * assignment and need no instance of this class, which is how DaggerBookmarksComponent uses them
 * with values from its parent component.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.effects.Effects;

public final class BookmarksListView_MembersInjector implements MembersInjector<BookmarksListView> {
  private final Provider<BookmarksDao> bookmarksDaoProvider;

  private final Provider<LandmarkDao> landmarkDaoProvider;

  private final Provider<Bus> eventManagerProvider;

  private final Provider<Effects> effectProvider;

  public BookmarksListView_MembersInjector(Provider<BookmarksDao> bookmarksDaoProvider,
      Provider<LandmarkDao> landmarkDaoProvider, Provider<Bus> eventManagerProvider,
      Provider<Effects> effectProvider) {
    this.bookmarksDaoProvider = bookmarksDaoProvider;
    this.landmarkDaoProvider = landmarkDaoProvider;
    this.eventManagerProvider = eventManagerProvider;
    this.effectProvider = effectProvider;
  }

  /**
   * Static entry point equivalent to the constructor, keeping the providers as given.
   */
  public static MembersInjector<BookmarksListView> create(
      Provider<BookmarksDao> bookmarksDaoProvider, Provider<LandmarkDao> landmarkDaoProvider,
      Provider<Bus> eventManagerProvider, Provider<Effects> effectProvider) {
    return new BookmarksListView_MembersInjector(bookmarksDaoProvider, landmarkDaoProvider, eventManagerProvider, effectProvider);
  }

  @Override
  public void injectMembers(BookmarksListView instance) {
    injectBookmarksDao(instance, bookmarksDaoProvider.get());
    injectLandmarkDao(instance, landmarkDaoProvider.get());
    injectEventManager(instance, eventManagerProvider.get());
    injectEffect(instance, effectProvider.get());
  }

  public static void injectBookmarksDao(BookmarksListView instance, BookmarksDao bookmarksDao) {
    instance.bookmarksDao = bookmarksDao;
  }

  public static void injectLandmarkDao(BookmarksListView instance, LandmarkDao landmarkDao) {
    instance.landmarkDao = landmarkDao;
  }

  public static void injectEventManager(BookmarksListView instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }

  public static void injectEffect(BookmarksListView instance, Effects effect) {
    instance.effect = effect;
  }
}

/*
 * Dagger factory that produces BookmarksDao by passing the provider's LocalDbHelper to
 * DaoModule.bookmarksDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;

public final class DaoModule_BookmarksDaoFactory implements Factory<BookmarksDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_BookmarksDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public BookmarksDao get() {
    // Resolving the helper here, not in the constructor, lets this factory be built before any
    // LocalDbHelper exists.
    return proxyBookmarksDao(module, helperProvider.get());
  }

  public static DaoModule_BookmarksDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_BookmarksDaoFactory(module, helperProvider);
  }

  public static BookmarksDao proxyBookmarksDao(DaoModule instance, LocalDbHelper helper) {
    // Throws NullPointerException with this message when the module yields null, so null is never
    // injected.
    return Preconditions.checkNotNull(instance.bookmarksDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Adapts BookmarksModule.itemFactory to a Provider: each get reads the current Context and asks
 * the module for a new factory.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookmarksModule_ItemFactoryFactory implements Factory<BookmarkItemFactory> {
  private final BookmarksModule module;

  private final Provider<Context> contextProvider;

  public BookmarksModule_ItemFactoryFactory(BookmarksModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BookmarkItemFactory get() {
    return proxyItemFactory(module, contextProvider.get());
  }

  public static BookmarksModule_ItemFactoryFactory create(BookmarksModule module,
      Provider<Context> contextProvider) {
    return new BookmarksModule_ItemFactoryFactory(module, contextProvider);
  }

  /**
   * Rejects a null result from the module with a NullPointerException carrying this message, since
   * the binding is not marked nullable.
   */
  public static BookmarkItemFactory proxyItemFactory(BookmarksModule instance, Context context) {
    return Preconditions.checkNotNull(instance.itemFactory(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for CommentsDao, drawn from the LandmarksDBHelper that its provider supplies
 * through DaoModule.commentsDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;

public final class DaoModule_CommentsDaoFactory implements Factory<CommentsDao> {
  private final DaoModule module;

  private final Provider<LandmarksDBHelper> helperProvider;

  public DaoModule_CommentsDaoFactory(DaoModule module, Provider<LandmarksDBHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public CommentsDao get() {
    // With the helper scoped @Singleton as in DaoModule, the same LandmarksDBHelper also backs
    // LandmarkDao, PhotoDao and CommonPropsDao.
    return proxyCommentsDao(module, helperProvider.get());
  }

  public static DaoModule_CommentsDaoFactory create(DaoModule module,
      Provider<LandmarksDBHelper> helperProvider) {
    return new DaoModule_CommentsDaoFactory(module, helperProvider);
  }

  public static CommentsDao proxyCommentsDao(DaoModule instance, LandmarksDBHelper helper) {
    // A null DAO from the module fails here as a NullPointerException.
    return Preconditions.checkNotNull(instance.commentsDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}

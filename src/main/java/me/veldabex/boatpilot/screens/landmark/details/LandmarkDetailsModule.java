/*
 * Supplies the landmark details screen's objects for one fragment's scope. It holds the fragment
 * as the View and the landmark id given at construction. The id goes into the model, and the
 * presenter is built from that view, the model, an ItemFactory and the MainRouter.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.content.res.Resources;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.di.PerFragment;
import me.veldabex.boatpilot.router.MainRouter;

@Module
public final class LandmarkDetailsModule {

    private final String mLandmarkId;
    private final LandmarkDetailsContract.View mView;

    /**
     * The view argument is the fragment itself, as passed in its onCreate.
     */
    public LandmarkDetailsModule(LandmarkDetailsContract.View view, String landmarkId) {
        mView = view;
        mLandmarkId = landmarkId;
    }

    @Provides @PerFragment LandmarkDetailsContract.Presenter presenter(
            LandmarkDetailsContract.View view, LandmarkDetailsContract.Model model,
            ItemFactory itemFactory, MainRouter mainRouter) {
        return new LandmarkDetailsPresenter(view, model, itemFactory, mainRouter);
    }

    /**
     * Returns the instance given to the constructor, so the presenter talks back to that same
     * fragment.
     */
    @Provides @PerFragment LandmarkDetailsContract.View view() {
        return mView;
    }

    @Provides @PerFragment LandmarkDetailsContract.Model model(LandmarkDao landmarkDao,
            BookmarksDao bookmarksDao, Bus bus, CommentsDao commentsDao) {
        // The Bus is passed last here, although it comes before the comments DAO in this method's
        // parameters, to match the model constructor's order.
        return new LandmarkDetailsModel(mLandmarkId, landmarkDao, bookmarksDao, commentsDao, bus);
    }

    @Provides @PerFragment ItemFactory itemFactory(Resources resources, PhotoDao photoDao,
            PhotoBlobDao photoBlobDao, CommonPropsDao commonPropsDao, CommentsDao commentsDao) {
        return new DefaultItemFactory(resources, photoDao, photoBlobDao, commonPropsDao,
                commentsDao);
    }

}

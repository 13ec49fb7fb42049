/*
 * Dagger module for one editor fragment scope that holds the view and start arguments given by its
 * creator. From the graph it takes the DAOs and bus to build the model with the landmark id,
 * optional landmark and both flags. It builds the presenter from the view, that model, an item
 * factory built on Resources and the router.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.di.PerFragment;
import me.veldabex.boatpilot.router.MainRouter;

@Module
public final class LandmarkEditorModule {

    private final LandmarkEditorContract.View mView;

    private final String mLandmarkId;

    private final Landmark mLandmark;

    private final boolean mIsNewLandmark;

    /**
     * Passed on to the model, where a true value makes every unsaved-changes check report true.
     */
    private final boolean hasUnsavedChanges;

    public LandmarkEditorModule(LandmarkEditorContract.View view,
                                @Nullable String landmarkId,
                                @Nullable Landmark landmark,
                                boolean isNewLandmark,
                                boolean hasUnsavedChanges) {
        mView = view;
        // May be null; it is passed to the model unchanged.
        mLandmarkId = landmarkId;
        mLandmark = landmark;
        mIsNewLandmark = isNewLandmark;
        this.hasUnsavedChanges = hasUnsavedChanges;
    }

    /**
     * Within one PerFragment component, the presenter receives the same model instance that
     * model() provides.
     */
    @Provides
    @PerFragment
    LandmarkEditorContract.Presenter presenter(LandmarkEditorContract.View view,
                                                      LandmarkEditorContract.Model model,
                                                      ItemFactory itemFactory,
                                                      MainRouter router) {
        return new LandmarkEditorPresenter(view, model, itemFactory, router);
    }

    @Provides
    @PerFragment
    LandmarkEditorContract.View view() {
        return mView;
    }

    @Provides
    @PerFragment
    LandmarkEditorContract.Model model(LandmarkDao landmarkDao, PhotoDao photoDao, PhotoBlobDao photoBlobDao, Bus bus) {
        return new LandmarkEditorModel(
                mLandmarkId,
                mLandmark,
                mIsNewLandmark,
                hasUnsavedChanges,
                landmarkDao,
                photoDao,
                photoBlobDao,
                bus);
    }

    @Provides
    @PerFragment
    ItemFactory itemFactory(Resources resources) {
        return new DefaultItemFactory(resources);
    }

}

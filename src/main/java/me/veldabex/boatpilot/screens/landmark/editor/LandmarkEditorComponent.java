/*
 * Dagger subcomponent, scoped per fragment, that builds the editor's graph from a
 * LandmarkEditorModule and injects it into a LandmarkEditorFragment; the builder must receive the
 * module before build().
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import dagger.Subcomponent;

import me.veldabex.boatpilot.di.PerFragment;

@Subcomponent(modules = LandmarkEditorModule.class)
@PerFragment
public interface LandmarkEditorComponent {

    void inject(LandmarkEditorFragment landmarkEditorFragment);

    @Subcomponent.Builder
    interface Builder {

        LandmarkEditorComponent build();
        Builder landmarkEditorModule(LandmarkEditorModule module);

    }

}

/*
 * Dagger subcomponent in the per-fragment scope that injects LandmarkDetailsFragment; its builder
 * takes a LandmarkDetailsModule, then build creates the component.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import dagger.Subcomponent;

import me.veldabex.boatpilot.di.PerFragment;

@PerFragment
@Subcomponent(modules = LandmarkDetailsModule.class)
public interface LandmarkDetailsComponent {
  void inject(LandmarkDetailsFragment fragment);

  @Subcomponent.Builder interface Builder {
    Builder landmarkDetailsModule(LandmarkDetailsModule module);
    LandmarkDetailsComponent build();
  }
}

/*
 * Dagger component for one activity. It takes application-wide bindings from BoatpilotComponent
 * and adds the activity and router bindings from its modules. It hands out builders for the
 * landmark sub-components and fills the @Inject fields of the listed activities, fragments and
 * views.
 */
package me.veldabex.boatpilot.di;

import androidx.fragment.app.FragmentActivity;

import dagger.Component;

import me.veldabex.boatpilot.MainActivity;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.search.SearchFragment;
import me.veldabex.boatpilot.map.sidebar.SideBarView;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.router.RouterModule;
import me.veldabex.boatpilot.screens.faq.FaqFragment;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsComponent;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorComponent;
import me.veldabex.boatpilot.screens.tutorial.TutorialFragment;
import me.veldabex.boatpilot.screens.tutorial.oneregion.OneRegionFragment;

@PerActivity
@Component(dependencies = BoatpilotComponent.class, modules = {MainActivityModule.class, RouterModule.class})
public interface ActivityComponent {

    // Exposed to sub-graphs
    MainRouter router();
    // Only bindings exposed through provision methods like these are reachable from the
    // sub-component builders below.
    FragmentActivity activity();

    // Sub-components
    LandmarkDetailsComponent.Builder landmarkDetailsComponentBuilder();
    LandmarkEditorComponent.Builder landmarkEditorComponentBuilder();

    // Keep list of all injects into activity's fields
    void inject(MainActivity activity);
    void inject(MapActivity mapActivity);
    void inject(SearchFragment searchFragment);
    void inject(SideBarView sideBarView);
    void inject(FaqFragment faqFragment);
    void inject(TutorialFragment tutorialFragment);
    void inject(OneRegionFragment oneRegionFragment);

}

/*
 * Constant holder with the reference image width and four arrays of drawable ids, one per tutorial
 * scenario, each in slide order. The private constructor throws, so the class is never
 * instantiated.
 */
package me.veldabex.boatpilot.screens.tutorial;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.Impossibru;

final class TutorialScenario {
    /**
     * Width in dp at which the skip button keeps its original text size; the fragment scales text
     * by the shown width in dp divided by 960.
     */
    public static final int IMAGE_WIDTH_DP = 960;

    /**
     * Eight slides; the array length decides when a tap ends the tutorial instead of advancing it.
     */
    public static final int[] ADD_LANDMARK_SCENARIO_IMAGES = {
            R.drawable.tutorial_create_landmark_1,
            R.drawable.tutorial_create_landmark_2,
            R.drawable.tutorial_create_landmark_3,
            R.drawable.tutorial_create_landmark_4,
            R.drawable.tutorial_create_landmark_5,
            R.drawable.tutorial_create_landmark_6,
            R.drawable.tutorial_create_landmark_7,
            R.drawable.tutorial_create_landmark_8,
    };
    /**
     * Nine slides for the edit-landmark tutorial.
     */
    public static final int[] EDIT_LANDMARK_SCENARIO_IMAGES = {
            R.drawable.tutorial_edit_landmark_1,
            R.drawable.tutorial_edit_landmark_2,
            R.drawable.tutorial_edit_landmark_3,
            R.drawable.tutorial_edit_landmark_4,
            R.drawable.tutorial_edit_landmark_5,
            R.drawable.tutorial_edit_landmark_6,
            R.drawable.tutorial_edit_landmark_7,
            R.drawable.tutorial_edit_landmark_8,
            R.drawable.tutorial_edit_landmark_9,
    };
    /**
     * Two slides, so the second tap past the first image completes this tutorial.
     */
    public static final int[] DOWNLOAD_MAP_SCENARIO_IMAGES = {
            R.drawable.tutorial_regions_1,
            R.drawable.tutorial_regions_2,
    };
    /**
     * Six slides for the route-creation tutorial.
     */
    public static final int[] CREATE_ROUTE_SCENARIO_IMAGES = {
            R.drawable.tutorial_create_route_1,
            R.drawable.tutorial_create_route_2,
            R.drawable.tutorial_create_route_3,
            R.drawable.tutorial_create_route_4,
            R.drawable.tutorial_create_route_5,
            R.drawable.tutorial_create_route_6,
    };

    /**
     * Throwing here also blocks instances created through reflection.
     */
    private TutorialScenario() {
        throw new Impossibru();
    }
}

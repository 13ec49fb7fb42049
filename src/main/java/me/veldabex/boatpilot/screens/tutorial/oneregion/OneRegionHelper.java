/*
 * Decides whether the one-region tutorial should appear, and counts its shows in shared
 * preferences under a class-specific key. shouldShow is lazy and yields true only when no map has
 * status DOWNLOADED and the stored count is below MAX_SHOWS; onScreenShown raises the count by
 * one.
 */
package me.veldabex.boatpilot.screens.tutorial.oneregion;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.Single;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.MapsRepository;

public final class OneRegionHelper {

  private static final String TAG = OneRegionHelper.class.getName();
  /**
   * Prefixing the key with the class name keeps it apart from other entries in the same
   * preferences.
   */
  private static final String SCREEN_SHOWS_KEY =
      OneRegionHelper.class.getName() + ".screen_shows";
  /**
   * With a limit of 1, the first onScreenShown moves the count from 0 to 1, and 1 < 1 then fails,
   * so the screen shows at most once.
   */
  private static final int MAX_SHOWS = 1;

  public static Single<Boolean> shouldShow(Context context) {
    // fromCallable defers reading the maps and preferences until subscription, so the work runs on
    // whichever scheduler the subscriber uses.
    return Single.fromCallable(() -> {
      final SharedPreferences prefs = Boatpilot.applicationComponent().preferences();
      int downloadedMaps = MapsRepository.getStatusCount(MapsRepository.getInstance().getMaps(),
          MapEntity.Status.DOWNLOADED);
      // If one or more map downloaded we don't show tutorial
      // Tutorial shown at most MAX_SHOWS times
      return downloadedMaps < 1 && getShowsCount(prefs) < MAX_SHOWS;
    });
  }

  static void onScreenShown(Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Read then write: a stored 0 (or no entry) becomes 1.
    setScreenShowsCount(prefs, getShowsCount(prefs) + 1);
  }

  private static int getShowsCount(SharedPreferences preferences) {
    return preferences.getInt(SCREEN_SHOWS_KEY, 0);
  }

  private static void setScreenShowsCount(SharedPreferences preferences, int shows) {
    // commit writes synchronously, so the new count is persisted before this method returns.
    preferences.edit().putInt(SCREEN_SHOWS_KEY, shows).commit();
  }
}

/*
 * Fills the landmarks and sharedPreferences fields of a SearchFragment from two providers.
 * injectMembers calls each provider once per injection, landmarks first, and hands the values to
 * the static setters. These write the fields directly and can also be called with values already
 * at hand.
 */
package me.veldabex.boatpilot.map.search;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<LandmarkDao> landmarksProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SearchFragment_MembersInjector(
      Provider<LandmarkDao> landmarksProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.landmarksProvider = landmarksProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<LandmarkDao> landmarksProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SearchFragment_MembersInjector(landmarksProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    // Each get happens at injection time, so the fragment receives whatever instances the
    // providers return at that moment.
    injectLandmarks(instance, landmarksProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectLandmarks(
      SearchFragment instance, LandmarkDao landmarks) {
    instance.landmarks = landmarks;
  }

  public static void injectSharedPreferences(
      SearchFragment instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}

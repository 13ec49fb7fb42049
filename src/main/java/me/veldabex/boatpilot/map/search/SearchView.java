/*
 * Contract for the view SearchPresenter drives: it takes index strings with the DAO to load them,
 * an optional coordinate shortcut and an error message, and reports touched landmarks.
 */
package me.veldabex.boatpilot.map.search;

import java.util.List;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

import org.oscim.core.GeoPoint;

import rx.functions.Action1;

public interface SearchView<T> {
    void setOnLandmakTouch(Action1<Landmark> listener);

    void setPointShortcut(GeoPoint gp);
    void setIndexData(LandmarkDao daoSession, List<String> data);
    void setErrorMessage(String errorMsg);
}

/*
 * Keeps the last search results in a single eagerly created instance so that a search panel can be
 * filled again later. setLastSearchResults records the result ids, a shortcut point and an error
 * message. restoreView pushes them into a panel only once something has been saved.
 */
package me.veldabex.boatpilot.core.domain;

import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.map.search.SearchPanel;

import org.oscim.core.GeoPoint;

/**
 * Make a backup of the last search results
 *
 */
public class SearchSave {
    private static final SearchSave _inst = new SearchSave();

    /**
     * Stays true until the first save, which separates "nothing saved" from saved null values.
     */
    private boolean empty = true;
    List<String> searchIndexes = null;
    GeoPoint gpShortcut = null;
    String errorMsg = null;

    public static final SearchSave getInstance() {
        return _inst;
    }

    private SearchSave() {
    }

    public void setLastSearchResults(List<String> mSearchIndexes, GeoPoint mGpShortcut, String mErrorMsg) {
        empty = false;
        // Stores the references as given, so later changes to the list show up when the view is
        // restored.
        searchIndexes = mSearchIndexes;
        gpShortcut = mGpShortcut;
        errorMsg = mErrorMsg;
    }

    public boolean restoreView(SearchPanel searchPanel) {
        if (empty == false) {
            searchPanel.setIndexData(Boatpilot.applicationComponent().landmarks(), searchIndexes);
            searchPanel.setPointShortcut(gpShortcut);
            searchPanel.setErrorMessage(errorMsg);
        }
        // Tells the caller whether the panel was filled, so it can run a new search otherwise.
        return empty == false;
    }
}

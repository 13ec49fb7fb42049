/*
 * Keeps the checked landmark type groups as indexes into SearchIndexer.LANDMARK_TYPES_FILTER and
 * stores them in shared preferences as a comma separated string. The constructor restores the
 * saved list, and setChecked changes it and saves only when something changed.
 * getCheckedLandmarkTypes expands the indexes into the types of each group.
 */
package me.veldabex.boatpilot.map.search;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class LandmarkTypesFilter {
    private final static String PREFS_KEY = LandmarkTypesFilter.class.getSimpleName() + ".CHECKED_TYPES";
    private LandmarkType[][] landmarkTypes = SearchIndexer.LANDMARK_TYPES_FILTER;
    private final List<Integer> checkedTypes = new ArrayList<>();

    public LandmarkTypesFilter() {
        // Load previous
        try {
            // A stored "0,3,5" restores [0,3,5]. If nothing was stored, the single empty piece
            // fails to parse and the list stays empty. A bad piece stops parsing but keeps the
            // pieces read before it.
            String[] sc = Boatpilot.applicationComponent().preferences().getString(PREFS_KEY, "").split(",");
            for (String s : sc) {
                checkedTypes.add(Integer.parseInt(s));
            }
        } catch (Exception e) {
            // skip, ignore
        }
    }

    public List<Integer> getCheckedTypes() {
        // Returns the live list, so changes made through it are not saved.
        return checkedTypes;
    }

    public final boolean isChecked(int position) {
        return checkedTypes.contains(position);
    }

    public void setChecked(int index, boolean isChecked) {
        try {
            if (isChecked) {
                if (checkedTypes.contains(index)) {
                    return;
                } else {
                    checkedTypes.add(index);
                }
            } else {
                if (checkedTypes.contains(index)) {
                    // Removes by the position that indexOf finds, because remove called with the
                    // int would drop the element at that position instead of the value.
                    checkedTypes.remove(checkedTypes.indexOf(index));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
        saveState();
    }

    public List<LandmarkType> getCheckedLandmarkTypes() {
        ArrayList<LandmarkType> ret = new ArrayList<>();
        for (int i : checkedTypes) {
            try {
                // Indexes outside the table throw and are skipped.
                LandmarkType[] types = landmarkTypes[i];
                ret.addAll(Arrays.asList(types));
            } catch (Exception e) {
                //ign
            }
        }
        return ret;
    }

    private void saveState() {
        // Save
        StringBuilder sb = new StringBuilder();
        for (int i : checkedTypes) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(i);
        }
        SharedPreferences.Editor ed = Boatpilot.applicationComponent().preferences().edit();
        ed.putString(PREFS_KEY, sb.toString()).commit();
    }

    public String getFilterCountStr() {
        // Returns an empty string when nothing is checked, null when the count equals the number
        // of groups, and otherwise the count, such as "2" when two groups are checked and more
        // exist.
        if (checkedTypes.size() == 0) {
            return "";
        } else if (checkedTypes.size() == landmarkTypes.length) {
            return null;
        } else {
            return "" + checkedTypes.size();
        }
    }
}

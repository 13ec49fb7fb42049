/*
 * Holds the FAQ screen's state outside the fragment: a status, the entry list and the set of
 * expanded ids. obtainFaq loads the entries synchronously. It posts the list with CONTENT, or
 * posts ERROR_UNKNOWN when the load returns null.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import androidx.collection.ArraySet;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.userdata.FaqEntry;
import me.veldabex.boatpilot.userdata.UserDataTools;

public class PointsFaqViewModel extends ViewModel {
    // Status / control
    public final MutableLiveData<FaqStatus> status = new MutableLiveData<>();
    public final MutableLiveData<List<FaqEntry>> data = new MutableLiveData<>();
    public final ArraySet<String> expandedIds = new ArraySet<>();

    // Dependencies
    private final UserDataTools userDataTools;

    // Control / processing
    public PointsFaqViewModel() {
        userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());
    }

    public final void obtainFaq() {
        final List<FaqEntry> faqEntries = userDataTools.getFaq();
        if (faqEntries != null) {
            data.postValue(faqEntries);
            status.postValue(FaqStatus.CONTENT);
        } else {
            status.postValue(FaqStatus.ERROR_UNKNOWN);
        }
    }

    /**
     * Flips one id's expanded state, then reposts the current list unchanged so data observers
     * rebuild rows against the new set.
     */
    public void toggle(final String itemId) {
        // remove returns false when the id was absent, so this flips membership: a second toggle
        // on the same id collapses it again.
        if (!expandedIds.remove(itemId)) {
            expandedIds.add(itemId);
        }
        // Force data item to be marked as changed
        data.postValue(data.getValue());
    }

    public enum FaqStatus {
        PROGRESS,
        ERROR_UNKNOWN,
        ERROR_NETWORK,
        CONTENT;        // data is available
    }
}

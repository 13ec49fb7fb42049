/*
 * Reads the signed-in user's profile, transactions, prizes and FAQ through UserDataTools, turns
 * them into list items and publishes the items in data, while state reports progress or why
 * nothing can be shown. Each call to obtainData posts PROGRESS and then exactly one final code.
 * Since only postValue is used, the load may run off the main thread, but observers then see only
 * the latest value when several posts arrive before the main thread runs, so PROGRESS can be
 * skipped. getPrizeById answers from the prizes kept by the last complete load.
 */
package me.veldabex.boatpilot.screens.account2.points;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.screens.account2.points.entity.Item;
import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.userdata.FaqEntry;
import me.veldabex.boatpilot.userdata.Prize;
import me.veldabex.boatpilot.userdata.Transaction;
import me.veldabex.boatpilot.userdata.UserDataRepositoryConsts;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;

/**
 * Builds the points list from the files the sync tasks store; state holds the values PointsFragment
 * switches on.
 */
public class PointsViewModel extends ViewModel {
    /**
     * These are the codes posted to state: PROGRESS starts every load, and each of the other codes
     * ends one.
     */
    static final int PROGRESS = 0;
    static final int NOT_AUTHORIZED = 1;
    static final int UNKNOWN_ERROR = 2;
    static final int NETWORK_ERROR = 3;
    static final int PROFILE_ERROR = 4;
    static final int NO_CHANGE = 5;
    static final int NOT_REGISTERED = 6;

    public final MutableLiveData<Integer> state = new MutableLiveData<>();
    public final MutableLiveData<List<Item>> data = new MutableLiveData<>();

    private final UserDataTools userDataTools;
    /**
     * Assigned only after a load that read all three lists, so getPrizeById returns null until
     * then and still uses the older list when a later load fails.
     */
    private List<Prize> prizes;

    public PointsViewModel() {
        userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());
    }

    /**
     * Without a profile file the server holds no profile for the user (not registered); a missing
     * prizes or transactions file means they were not downloaded yet (network error).
     */
    public void obtainData(boolean isWide) {
        state.postValue(PROGRESS);
        if (!AuthenticatorActivity.isSignedIn()) {
            state.postValue(NOT_AUTHORIZED);
            return;
        }
        final UserProfile profile = userDataTools.getProfile();
        if (profile == null) {
            state.postValue(userDataTools.dataFileExists(UserDataRepositoryConsts.PROFILE_FILE) ? PROFILE_ERROR : NOT_REGISTERED);
            return;
        }
        final List<Transaction> transactions = userDataTools.getTransactions();
        final List<Prize> prizes = userDataTools.getPrizes();
        final List<FaqEntry> faqEntries = userDataTools.getFaq();
        // A null from any of the three getters ends the load, but the FAQ file is not checked; so
        // when only the FAQ cannot be read and both other files exist, the state is UNKNOWN_ERROR.
        if (transactions == null || prizes == null || faqEntries == null) {
            state.postValue(userDataTools.dataFileExists(UserDataRepositoryConsts.TRANSACTIONS_FILE)
                    && userDataTools.dataFileExists(UserDataRepositoryConsts.PRIZES_FILE) ? UNKNOWN_ERROR : NETWORK_ERROR);
            return;
        }
        this.prizes = prizes;
        // Data before state, so the content is drawn by the data observer and state 5 leaves it.
        data.postValue(new ItemFactory(Boatpilot.applicationComponent().context())
                .createListItems(isWide, profile, transactions, prizes, faqEntries));
        state.postValue(NO_CHANGE);
    }

    public Prize getPrizeById(String id) {
        if (prizes != null) {
            for (Prize prize : prizes) {
                // id must not be null, because equals is called on it. The first prize with a
                // matching id is returned, and null comes back when nothing matches or no load has
                // completed.
                if (id.equals(prize.getId())) return prize;
            }
        }
        return null;
    }
}

/*
 * Drives Account2Activity from profile, transaction, prize and FAQ data files that UserDataTools
 * writes straight to disk, with no server involved. Before each test a user is signed in and a
 * profile file is stored. The open helper builds the activity and clicks the menu row for the
 * wanted section, and shows searches the visible view tree for an exact text. The tests cover the
 * profile form, the points list, the unregistered message when no profile file exists, and the FAQ
 * from both a downloaded file and the bundled fallback.
 */
package me.veldabex.boatpilot.screens.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.screens.account2.menu.MenuItem;
import me.veldabex.boatpilot.userdata.UserDataRepositoryConsts;
import me.veldabex.boatpilot.userdata.UserDataTools;

/**
 * The qualifier fixes a 1280dp by 800dp screen, so every test resolves the same resources and
 * layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class Account2ActivityTest {
    /**
     * Writes and deletes the data files the activity reads; setUp creates it from the application
     * component's configuration.
     */
    private UserDataTools tools;

    @Before
    public void signInWithStoredProfile() {
        // What Boatpilot.onCreate does in the app process (the test runs in the default one).
        Fresco.initialize(RuntimeEnvironment.getApplication());
        CommonServiceClient.init(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        tools = new UserDataTools(Boatpilot.applicationComponent().configuration());
        // Profile fields feed the checks below: username and email fill the profile form, and
        // balance 120 is what the points list must show as "120 points".
        tools.saveStringToDataFile("{\"id\":\"7\",\"balance\":\"120\",\"username\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"country\":\"NL\",\"account_type\":\"private\",\"gender\":\"female\",\"filled_by\":80}",
                UserDataRepositoryConsts.PROFILE_FILE);
    }

    @Test
    public void opensOnTheProfileOfTheSignedInUser() {
        Account2Activity activity = open(MenuItem.ID_PROFILE);
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.name_edit_text)).getText().toString());
        assertEquals("ann@example.com", ((EditText) activity.findViewById(R.id.email_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
    }

    @Test
    public void pointsListTheBalanceTransactionsAndPrizes() {
        // One accrual of 50 must show as "50 points received" with its comment, and the prize
        // priced 100 must show as "100 points" beside its name.
        tools.saveStringToDataFile("[{\"id\":\"1\",\"type\":\"accrual\",\"amount\":\"50\",\"comment\":\"Landmark added\","
                + "\"status\":\"Confirmed\"}]", UserDataRepositoryConsts.TRANSACTIONS_FILE);
        tools.saveStringToDataFile("[{\"id\":\"9\",\"name\":\"Cap\",\"price\":\"100\",\"description\":\"Blue cap\"}]",
                UserDataRepositoryConsts.PRIZES_FILE);
        View list = open(MenuItem.ID_POINTS).findViewById(R.id.content_view);
        assertTrue(shows(list, "120 points"));
        assertTrue(shows(list, "50 points received"));
        assertTrue(shows(list, "Landmark added"));
        assertTrue(shows(list, "Cap"));
        assertTrue(shows(list, "100 points"));
    }

    @Test
    public void pointsWithoutADownloadedProfileTellTheUserIsNotRegistered() {
        // Removes the profile file stored in setUp, so the activity has no downloaded profile; the
        // assertion also requires the retry button to stay gone in this case.
        tools.deleteDataFile(UserDataRepositoryConsts.PROFILE_FILE);
        Account2Activity activity = open(MenuItem.ID_POINTS);
        assertTrue(shows(activity.findViewById(R.id.account_content), activity.getString(R.string.error_unregistered_error_message)));
        assertEquals(View.GONE, activity.findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void pointsFaqExpandsAnEntryOnClick() {
        tools.saveStringToDataFile("[{\"id\":\"q1\",\"question\":\"How to earn?\",\"answer\":\"Add landmarks.\",\"position\":1}]",
                UserDataRepositoryConsts.FAQ_FILE);
        // The downloaded entry sits at adapter position 1, not 0, and its answer stays hidden
        // until that row is clicked.
        RecyclerView list = open(MenuItem.ID_POINTS_FAQ).findViewById(R.id.content_view);
        assertTrue(shows(list, "How to earn?"));
        assertFalse(shows(list, "Add landmarks."));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lets the click's update run before the answer is looked for.
        idle();
        assertTrue(shows(list, "Add landmarks."));
    }

    @Test
    public void pointsFaqWithoutADownloadedFaqShowsTheBundledOne() {
        // No FAQ file is written in this test, so the expected question can only come from the FAQ
        // bundled with the app.
        assertTrue(shows(open(MenuItem.ID_POINTS_FAQ).findViewById(R.id.content_view), "How do I earn points?"));
    }

    /**
     * Builds the activity through its full lifecycle and idles; the profile section needs no
     * click, the points id clicks menu position 1, and any other id falls through to position 2,
     * the FAQ.
     */
    private Account2Activity open(int menuId) {
        Account2Activity activity = Robolectric.buildActivity(Account2Activity.class).setup().get();
        idle();
        if (menuId != MenuItem.ID_PROFILE) {
            // The menu lists profile, points and points FAQ in this order.
            RecyclerView menu = activity.findViewById(R.id.menu);
            menu.findViewHolderForAdapterPosition(menuId == MenuItem.ID_POINTS ? 1 : 2).itemView.performClick();
            idle();
        }
        return activity;
    }

    private static void idle() {
        // idleFor also advances the main looper's clock by one second, so delayed tasks due within
        // that second run, which a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search that skips any view that is not VISIBLE together with its whole subtree,
     * and matches only a TextView whose text equals the target exactly.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

/*
 * Runs the whole app through AppHost, with ApiStandIn serving a store.json kept in a temporary
 * folder, and works the account screen as a user would. openAccount seeds the store, launches the
 * map and accepts the agreement. It then waits until the service has synced profile, prizes,
 * transactions and FAQ into data files, and opens Account2Activity from the side menu. The first
 * test edits the profile, checks that a server validation error is kept, saves again, then picks
 * and crops a photo that must be uploaded into the media folder. The second test checks the points
 * list, redeems a prize and reads the synced FAQ. stop() closes host and server after each test.
 */
package me.veldabex.boatpilot.screens.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.cropper.CropActivity;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;
import me.veldabex.boatpilot.userdata.UserDataRepositoryConsts;
import me.veldabex.boatpilot.userdata.UserDataTools;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs from the side menu's ACCOUNT item, with the service syncing against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class AccountJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * server, host and tools are all assigned in openAccount, which every test calls first and
     * which stop() relies on.
     */
    private ApiStandIn server;
    private AppHost host;
    private UserDataTools tools;

    @After
    public void stop() {
        host.close();
        server.stop();
    }

    @Test
    public void profileEditsAndCroppedPhotoGoToTheServerAndServerErrorsAreKept() throws Exception {
        Account2Activity screen = openAccount();
        // The name comes from the username seeded in the store, proving the screen shows the
        // synced profile.
        assertEquals("ann", ((EditText) screen.findViewById(R.id.name_edit_text)).getText().toString());
        type(screen, R.id.name_edit_text, "Ann Smith");
        // An address without "@" is what the server rejects below, so the first save must produce
        // a field error.
        type(screen, R.id.email_edit_text, "ann-at-example.com");
        type(screen, R.id.phone_edit_text, "31612345678");
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.country_spinner)).setSelection(5);
        // Opens the birth date dialog; the year, month and day picked next are what the store
        // check later expects in birth_date, with month and day padded to two digits.
        click(screen, R.id.tvBirthDate);
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.yearNP)).setValue(1990);
        ((NumberPicker) birthday.findViewById(R.id.monthNP)).setValue(3);
        ((NumberPicker) birthday.findViewById(R.id.dayNP)).setValue(5);
        birthday.getButton(Dialog.BUTTON_POSITIVE).performClick();
        click(screen, R.id.save_button);
        // getProfileResult stays null until a save result arrives, so waiting on it waits for the
        // server's answer.
        waitFor(() -> tools.getProfileResult() != null);
        // The server's validation message is kept keyed by field name, here under "email".
        assertEquals("Enter a valid email address.", tools.getProfileResult().get("email"));

        type(screen, R.id.email_edit_text, "ann@example.com");
        click(screen, R.id.save_button);
        // Waits for both the local profile and the server store, since the new email and the new
        // name may land at different moments.
        waitFor(() -> "ann@example.com".equals(tools.getProfile().getEmail()) && store().contains("Ann Smith"));
        String store = store();
        assertTrue(store.contains("\"email\":\"ann@example.com\"") && store.contains("\"phone\":\"31612345678\"")
                && store.contains("\"birth_date\":\"1990-03-05"));

        // Granted before the tap so the photo flow has camera and storage access when the source
        // is chosen.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.photo);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first entry of the source list through a view the adapter builds, as a real
        // tap would.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        // The picker is only recorded as started for a result; the test answers it itself with a
        // file it creates.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picked = folder.newFile("boat.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 gives the cropper a real image
            // file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the pick result the screen starts the cropper for a result, and its intent is used
        // to build CropActivity directly.
        ShadowActivity.IntentForResult toCrop = shadowOf(screen).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.bCrop).performClick();
        // The crop result is only read once the cropper is finishing, so result code and intent
        // are final.
        waitFor(crop::isFinishing);
        shadowOf(screen).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(tools.getProfilePhotoFile().length() > 0);
        // The uploaded photo's path carries the seeded user id 7, and the following check requires
        // exactly one file in the server's media folder.
        waitFor(() -> store().contains("/media/user7-"));
        assertEquals(1, new File(folder.getRoot(), "media").list().length);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void pointsShowTheSyncedBalanceRedeemingAPrizeMakesATransactionOnTheServerAndTheFaqComesFromIt() throws Exception {
        Account2Activity screen = openAccount();
        // Menu position 1 is the points section and position 2 the FAQ, the order the later click
        // relies on.
        RecyclerView menu = screen.findViewById(R.id.menu);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.run(0.5);
        // The assertions look for quoted strings in the dump: 150 points from the seeded balance,
        // the transaction comment, its createdAt in the list's short date-time form, and the prize
        // name.
        String shown = host.dump();
        assertTrue(shown, shown.contains("\"150 points\"") && shown.contains("\"Landmark added\"")
                && shown.contains("\"01.05.26, 10:00\"") && shown.contains("\"Cap\""));

        RecyclerView list = screen.findViewById(R.id.content_view);
        // Clicks every laid-out row whose holder class is PrizeViewHolder; rows not laid out give
        // a null holder and are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getClass().getSimpleName().equals("PrizeViewHolder")) holder.itemView.performClick();
        }
        host.run(0.5);
        click(screen, R.id.positive_button);
        waitFor(() -> host.dump().contains(screen.getString(R.string.purchase_success_purchase, "Cap")));
        assertTrue(host.dump().contains(screen.getString(R.string.purchase_success_purchase, "Cap")));
        // Redeeming the prize priced 100 from a balance of 150 must leave 50 on the server and
        // record a transaction for prize 9.
        assertTrue(store().contains("\"balance\":\"50\"") && store().contains("\"prize\":\"9\""));

        // the points FAQ the service synced from the server
        click(screen, R.id.button);
        // The question checked below exists only in the seeded store's faq, so finding it proves
        // the FAQ came from the server and not from the app's bundle.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.run(0.5);
        assertTrue(host.dump().contains("\"Where is my cap?\""));
    }

    /** Signs Ann in, gives her points and a prize on the server, starts the app and opens the account from the side menu. */
    private Account2Activity openAccount() throws Exception {
        // Creating the user signs it in, and its ID token is the key under "users" in the seeded
        // store, which ties the server's user to this sign-in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        // Seeds user id 7 with balance 150, one prize with id 9 priced 100, one confirmed accrual
        // of 150 for user 7, and one FAQ entry.
        Files.writeString(new File(folder.getRoot(), "store.json").toPath(), "{\"users\":{\"" + token + "\":{\"id\":7,"
                + "\"balance\":\"150\",\"username\":\"ann\",\"country\":\"\",\"gender\":\"not_specified\",\"account_type\":\"private\"}},"
                + "\"prizes\":[{\"id\":\"9\",\"name\":\"Cap\",\"price\":\"100\",\"description\":\"Blue cap\"}],"
                + "\"transactions\":{\"7\":[{\"id\":\"1\",\"type\":\"accrual\",\"amount\":\"150\",\"comment\":\"Landmark added\","
                + "\"status\":\"Confirmed\",\"createdAt\":\"2026-05-01T10:00:00\"}]},\"faq\":[{\"id\":\"q9\",\"question\":\"Where is my cap?\",\"answer\":\"On its way.\","
                + "\"position\":1}]}");
        server = AppHost.server(folder.getRoot());
        host = new AppHost();
        // Launching with a null URL starts the map screen, whose side menu later opens the
        // account.
        Activity map = host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        tools = new UserDataTools(Boatpilot.applicationComponent().configuration());
        // Waits until the profile and all three data files exist, so the account screen opens on
        // synced data instead of an empty state.
        waitFor(() -> tools.getProfile() != null && tools.dataFileExists(UserDataRepositoryConsts.PRIZES_FILE)
                && tools.dataFileExists(UserDataRepositoryConsts.TRANSACTIONS_FILE) && tools.dataFileExists(UserDataRepositoryConsts.FAQ_FILE));
        host.open("account");
        shadowOf(Looper.getMainLooper()).idle();
        // The activity the map started is built from its intent and stored in host.activity, so
        // host.run and host.dump act on the account screen from here on.
        host.activity = Robolectric.buildActivity(Account2Activity.class, shadowOf(map).getNextStartedActivity()).setup();
        host.run(0.5);
        return (Account2Activity) host.activity.get();
    }

    /**
     * Returns "" when the file can't be read, so waitFor conditions built on contains stay false
     * instead of throwing.
     */
    private String store() {
        try {
            return Files.readString(new File(folder.getRoot(), "store.json").toPath());
        } catch (Exception e) {
            return "";
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so work the click posts runs before the test goes on.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Delegates to the host's wait with a limit of 15.
        host.waitFor(15, done);
    }
}

/*
 * Checks two jobs of MessagingService under Robolectric. First, a received push message must
 * appear as a system notification with its title and body. Second, a new token delivered while a
 * user is signed in must end up in the server's store file. The nested shadow replaces
 * FirebaseInstanceId, so getInstanceId resolves at once with whatever token the test put in its
 * static field. The token test starts the server from AppHost over a temporary folder and prepares
 * the network, process name and startup providers. It then idles the main looper until the
 * registration records the sent token in default preferences, and only then reads store.json.
 */
package me.veldabex.boatpilot.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.startup.InitializationProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagingServiceTest.ShadowInstanceId.class)
public class MessagingServiceTest {
    /**
     * Each test gets a fresh root folder that the server writes store.json into, so no store
     * survives from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays Firebase's instance-id service, which can't be reached here: it hands out the token it issued. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId {
        /**
         * getToken reads this at call time, so whatever the test assigns before triggering
         * registration is the token handed out; it is null until a test assigns it.
         */
        static String token;

        @Implementation
        protected static FirebaseInstanceId getInstance() {
            // Shadow.newInstanceOf builds the object without running its constructor, so
            // getInstance works without an initialised Firebase app behind it.
            return Shadow.newInstanceOf(FirebaseInstanceId.class);
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult returns a task that is already complete, so the code under test
            // never waits on a background fetch.
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() {
                    return "installation-1";
                }

                public String getToken() {
                    return token;
                }
            });
        }
    }

    @Test
    public void pushMessageIsShownAsSystemNotification() {
        // The RemoteMessage is built straight from a Bundle, and the assertions below require its
        // title and body entries to become the notification's content title and text.
        Bundle data = new Bundle();
        data.putString("title", "Gale warning");
        data.putString("body", "Force 8 expected in the Bay of Palma");
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Taking element 0 requires at least one posted notification; if the service posted none,
        // this throws before any text is compared.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gale warning", shadowOf(shown).getContentTitle());
        assertEquals("Force 8 expected in the Bay of Palma", shadowOf(shown).getContentText());
    }

    @Test
    public void newTokenWhileSignedInIsStoredOnTheServer() throws Exception {
        // The server keeps its store under the temporary folder and is stopped near the end, after
        // the store has been read.
        ApiStandIn server = AppHost.server(folder.getRoot());
        // Creating the user also signs it in, which gives the new token a signed-in user to be
        // stored for.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@boat.example", "harbour");
        ShadowInstanceId.token = "fcm-token-1";
        // as on a device: a validated network, the app's process name, the manifest's providers (WorkManager)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getApplicationInfo().processName);
        Robolectric.setupContentProvider(InitializationProvider.class);

        Robolectric.setupService(MessagingService.class).onNewToken("fcm-token-1");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Polls for up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
        // round so callbacks posted there run; the loop ends as soon as the preference holds a
        // sent token, and if it never does the assertion below fails on the store content.
        for (int i = 0; i < 500 && preferences.getString("RegisterToken.sentToken", null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String store = Files.readString(new File(folder.getRoot(), "store.json").toPath());
        server.stop();
        // Clearing the property keeps its value from reaching later tests that run in the same
        // JVM.
        System.clearProperty("boatpilot.api.url");
        // The token is expected under key "1" of the store's fcm_tokens object, the id the store
        // gives this test's only user.
        assertEquals("fcm-token-1", JsonParser.parseString(store).getAsJsonObject().getAsJsonObject("fcm_tokens").get("1").getAsString());
    }
}

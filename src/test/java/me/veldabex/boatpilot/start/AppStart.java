/*
 * Runs the app once as configured by system properties and prints what it shows, asserting
 * nothing; each step is an AppHost call followed by a run of start.seconds, and the report comes
 * at the end.
 */
package me.veldabex.boatpilot.start;

import android.util.Log;

import java.io.File;

import me.veldabex.boatpilot.ShadowAppProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): launches the app against start.server (http://host:port of the
 * stand-in server, 127.0.0.1:8642 by default), runs it start.seconds, accepts the agreement when
 * start.accept=true, opens start.open (a boatpilot:// url, a tool bar view id or a side menu
 * item), prints the screen and the exceptions logged, and saves start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("start.server", "http://127.0.0.1:8642");
        // No server is started here: one must already listen at start.server, or the app's
        // requests fail.
        System.setProperty("boatpilot.api.url", server + "/api/");
        System.setProperty("boatpilot.regions.url", server + "/maps/regions-ext.json");
        String open = System.getProperty("start.open");
        double seconds = Double.parseDouble(System.getProperty("start.seconds", "3"));
        AppHost host = new AppHost();
        // A value with :// is opened as the launch url; any other value is clicked after the first
        // run instead.
        host.launch(open != null && open.contains("://") ? open : null);
        host.run(seconds);
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; the
        // second run happens only when a dialog was actually accepted.
        if (Boolean.getBoolean("start.accept") && host.acceptAgreement()) host.run(seconds);
        if (open != null && !open.contains("://")) {
            host.open(open);
            host.run(seconds);
            // At most three activity starts are followed, each with its own run, so a chain of
            // starts can't loop forever.
            for (int i = 0; i < 3 && host.follow(); i++) host.run(seconds);
        }
        System.out.println(host.dump());
        ShadowLog.getLogs().stream().filter(item -> item.type >= Log.WARN && item.throwable != null)
                .map(item -> "logged: " + item.tag + ": " + item.msg + ": " + item.throwable).distinct().forEach(System.out::println);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try {
            host.screenshot(png);
            System.out.println("screenshot " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no screenshot: native graphics can't draw here (" + e + ")");
        }
        host.close();
    }
}

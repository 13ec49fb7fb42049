/*
 * Plays Android's part around the app under Robolectric: the constructor finishes process start-up
 * by installing the lifecycle provider, starting and binding CommonService and telling network
 * callbacks of the active network. launch sets up an activity and keeps its controller in
 * activity, which every screen method and close read, so a launch must come first. run and waitFor
 * advance the main looper in 100 ms steps with matching real sleeps, and follow turns the app's
 * own activity starts into launches.
 */
package me.veldabex.boatpilot.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.sidebar.MenuItem;
import me.veldabex.boatpilot.server.ApiStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Android's part of starting the app: Robolectric has created Boatpilot from the manifest; this
 * starts the CommonService it asked for, serves the client's bind with it, launches activities,
 * runs the main looper and reports the screen.
 */
public class AppHost {
    public final Boatpilot app = (Boatpilot) RuntimeEnvironment.getApplication();
    public final ServiceController<CommonService> service;
    /**
     * Set by each launch; null until the first one, so open, dialogs, dump, screenshot and close
     * throw NullPointerException before it.
     */
    public ActivityController<? extends Activity> activity;

    public AppHost() {
        // Android installs the manifest's lifecycle provider when the process starts; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // Boatpilot's start-up must already have called startService; with none queued this is
        // null and getComponent below throws NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(CommonService.class, started).create().startCommand(0, 1);
        // Registers the binder from onBind for this component, so the client's bindService is
        // answered with it rather than with nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.get().onBind(started));
        // Android tells a new network callback of the networks already up; Robolectric doesn't
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Only callbacks registered by now are told; one registered later gets no onAvailable from
        // here.
        shadowOf(network).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network.getActiveNetwork()));
    }

    /** Starts the server stand-in on a free port with its data in dir and points the app's API and regions catalogue at it. */
    public static ApiStandIn server(File dir) throws IOException {
        ApiStandIn server = new ApiStandIn(new InetSocketAddress("127.0.0.1", 0), dir);
        // System properties are process-wide, so later AppHosts in the same JVM use this server
        // too until the keys are set again.
        System.setProperty("boatpilot.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        System.setProperty("boatpilot.regions.url", "http://127.0.0.1:" + server.port() + "/maps/regions-ext.json");
        return server;
    }

    /** Launches MapActivity from the launcher intent, or from the open-view intent the app's notifications send. */
    public Activity launch(String url) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) {
            intent = new Intent(app, MapActivity.class).setAction(ServiceEvent.ACTION_OPEN_VIEW).putExtra("url", url)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) {
        try {
            // setup() runs create, start, postCreate, resume and visible; the previous controller
            // is replaced without being paused or destroyed, so close ends only the last one.
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return activity.get();
    }

    /** Runs the main looper for the given time in 100 ms steps, while the service's threads run in real time. */
    public void run(double seconds) throws InterruptedException {
        // seconds 0.25 runs steps at t = 0, 100 and 200, so 300 ms: part steps round up, and 0 or
        // less runs only the final idle.
        for (long t = 0; t < seconds * 1000; t += 100) {
            // idleFor moves the paused looper's clock and runs what falls due; the sleep gives the
            // service's threads that time in wall-clock, so their posts are there next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in 100 ms steps until done holds or the given time has passed; tells whether it holds. */
    public boolean waitFor(double seconds, BooleanSupplier done) throws InterruptedException {
        // done is tested before each single-step run(0.1), so waitFor(2, done) gives up after 20
        // steps; the last test reports the state after the final step.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) run(0.1);
        return done.getAsBoolean();
    }

    /** Launches the activity the app last started, as Android would; false when it started none of its own. */
    public boolean follow() {
        Intent next = shadowOf(app).getNextStartedActivity(); // Robolectric hands the newest first
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // An intent with no component, such as a chooser, has no class of this app to build, so it
        // counts as no start.
        if (next == null || next.getComponent() == null) return false;
        launch(next);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Ticks the agreement's check box and presses Accept, as the user does. */
    public boolean acceptAgreement() {
        for (Dialog dialog : dialogs()) {
            CheckBox box = dialog.findViewById(R.id.agreementCheckBox);
            if (box != null) {
                // performClick toggles the box and calls its listeners as a tap would, so a box
                // already ticked ends up unticked.
                box.performClick();
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Clicks the view with this id name (the tool bar's toggles and buttons) or the side menu item of this type. */
    public void open(String name) {
        Activity a = activity.get();
        // 0 when the name is no id of the app; an id whose view is not in this layout also falls
        // through to the side menu.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View view = id == 0 ? null : a.findViewById(id);
        if (view != null) {
            view.performClick();
        } else {
            ListView menu = a.findViewById(R.id.lvMenuItems);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Compared with the item type's enum constant name ignoring case, so a lower-case
                // name finds an upper-case constant.
                if (((MenuItem) menu.getAdapter().getItem(i)).type.name().equalsIgnoreCase(name)) {
                    menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                    // Returns before the idle at the end, so what the menu click posts runs only
                    // at the next run or waitFor.
                    return;
                }
            }
            throw new IllegalArgumentException("no view or side menu item " + name);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs showing over the current activity. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // Robolectric lists every dialog shown in the test, dismissed ones and those of earlier
        // activities among them, so each is filtered by isShowing and owner.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == activity.get() && !shown.contains(dialog)) shown.add(dialog);
        }
        return shown;
    }

    /** The visible views of the activity's window and of each shown dialog, with their id names and texts. */
    public String dump() {
        StringBuilder out = new StringBuilder("== " + activity.get().getClass().getSimpleName() + "\n");
        dump(activity.get().getWindow().getDecorView(), 0, out);
        for (Dialog dialog : dialogs()) {
            out.append("== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), 0, out);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("== popup\n");
            dump(popup.getContentView(), 0, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
        if (shown != null && shown.length() == 0) shown = ((TextView) view).getHint();
        String text = shown == null ? "" : shown.toString();
        // A view with neither id nor text prints no line, but its children still do at the same
        // depth, so plain layout wrappers add no indent.
        if (view.getId() != View.NO_ID || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            // Generated ids have no entry name and throw Resources.NotFoundException, a
            // RuntimeException caught here, so the line just has no #name.
            if (view.getId() > 0) {
                try {
                    out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                }
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (!view.isEnabled()) out.append(" (disabled)");
            if (!text.isEmpty()) out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            out.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth, out);
        }
    }

    /** Draws the activity's window and the shown dialogs over it into a PNG. */
    public void screenshot(File png) throws Exception {
        // A decor not yet laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException, which AppStart catches.
        View decor = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog is centred on the window with no dim behind it: a 600×400 dialog on a
            // 1080×1920 window is drawn at (240, 760).
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void close() {
        activity.pause().stop().destroy();
        service.destroy();
    }
}

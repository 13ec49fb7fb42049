/*
 * Shows the stored routes as a sidebar list and turns list gestures into actions on the shared
 * RouteManager2 and the Otto event bus. The constructor injects the dependencies, onCreate
 * registers on the bus and onDestroy unregisters, and the two @Subscribe handlers refresh the
 * adapter after a route is loaded or saved. onViewCreated builds Routes2Adapter from prepareData
 * and attaches a RouteDragController, so row taps reach routeClickListener and drags reach
 * routeDragControllerCallback. Sharing either takes a map screenshot framed on the route, sends a
 * plain-text summary, or writes the route as GPX to a file offered through a FileProvider URI.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import fr.tvbarthel.intentshare.IntentShare;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.events.ChangeRouteModeEvent;
import me.veldabex.boatpilot.map.events.RouteLoadEvent;
import me.veldabex.boatpilot.map.events.RouteSaveEvent;
import me.veldabex.boatpilot.map.events.UpdateMapEvent;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.routes.RouteElement;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.utils.Dialogs;
import me.veldabex.boatpilot.screens.TitledFragment;
import me.veldabex.boatpilot.social.ShareContent;
import me.veldabex.boatpilot.widget.DividerItemDecoration;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements TitledFragment so whatever hosts it can label it with the localized routes menu
 * string from getTitle.
 */
public class Routes2Fragment extends Fragment implements TitledFragment {

    /**
     * The injector sets these fields directly, which is why none of the injected fields here can
     * be private.
     */
    @Inject
    protected Bus eventManager;
    @Inject
    RouteManager2 routeManager;

    Routes2Adapter adapter;
    /**
     * When true, onDelete skips the confirmation dialog and deletes at once. The dialog's checkbox
     * sets it, and any cancel of that dialog resets it to false. It is held only in memory, so a
     * new fragment instance shows the dialog again.
     */
    boolean dontShowDeleteDialog = false;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.llInfo)
    LinearLayout llInfo;

    @Inject
    Effects effects;

    /**
     * Injecting in the constructor means eventManager is already set when onCreate registers this
     * fragment on the bus.
     */
    public Routes2Fragment() {
        super();
        Boatpilot.applicationComponent().inject(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, which is why the event handlers guard
        // against a missing adapter.
        eventManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManager.unregister(this);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.menu_routes);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routes2, container, false);
        ButterKnife.bind(this, view);
        // The info panel starts hidden. onShowDetails reveals it and closeInfoDlg hides it again.
        llInfo.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter's list is the stored routes followed by one trailing NEW_ROUTE entry.
        adapter = new Routes2Adapter(getContext(), routeManager, prepareData(), routeClickListener);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter); // set adapter to RecyclerView
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), R.drawable.divider_region, false, false);
        rv.addItemDecoration(itemDecoration);
        // Drag-to-reorder is handled by RouteDragController, which reports each move to
        // routeDragControllerCallback.
        ItemTouchHelper.Callback callback = new RouteDragController(routeDragControllerCallback);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);
    }

    /**
     * Wraps each route from the manager in a RouteItem, keeping the manager's order, and appends
     * NEW_ROUTE last. An empty store therefore still yields a one-item list. For example, two
     * stored routes give [A, B, NEW_ROUTE], so adapter positions 0 and 1 match manager indices 0
     * and 1.
     */
    private List<RouteItem> prepareData() {
        List<Route> storedRoutes = routeManager.getRoutes();
        List<RouteItem> result = new ArrayList<>();
        for (Route route : storedRoutes) {
            result.add(new RouteItem(route));
        }
        result.add(RouteItem.NEW_ROUTE);
        return result;
    }

    /**
     * Removes the row from the adapter first, then from the manager. If the route is the currently
     * loaded one (matched by id), deleteCurrentRoute handles it; otherwise deleteRoute runs and an
     * UpdateMapEvent is posted so the map redraws.
     */
    void deleteRoute(Route route) {
        effects.onClick();
        adapter.removeItem(route);
        // The null checks send a null route, or the case of no current route, down the else path
        // instead of throwing on getId().
        boolean needCreateNewRoute = route != null && routeManager.getCurrentRoute() != null && route.getId().equals(routeManager.getCurrentRoute().getId());
        if (needCreateNewRoute) {
            routeManager.deleteCurrentRoute();
        } else {
            routeManager.deleteRoute(route);
            eventManager.post(new UpdateMapEvent());
        }
    }

    /**
     * A load changes which route is current but not which routes exist, so a redraw of the
     * existing items is enough.
     */
    @Subscribe
    public void onRouteLoad(RouteLoadEvent event) {
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * A save can add a route or change one, so the whole item list is rebuilt from the manager.
     */
    @Subscribe
    public void onRouteSave(RouteSaveEvent event) {
        if (adapter == null) return;
        adapter.setData(prepareData());
    }

    /**
     * Receives the per-row actions from Routes2Adapter. Several of them cast getContext() to
     * MapActivity, so the fragment must be hosted by that activity.
     */
    final Routes2Adapter.OnClickListener routeClickListener = new Routes2Adapter.OnClickListener() {

        @Override
        public void onDelete(Route route) {
            if (dontShowDeleteDialog) {
                deleteRoute(route);
                return;
            }
            // The checkbox state is copied into dontShowDeleteDialog as soon as it changes, before
            // either button is pressed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

            builder.setTitle(R.string.delete_this_route);

            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            final View view = inflater.inflate(R.layout.dialog_delete_route, null, false);
            CheckBox cbDontShowAgain = view.findViewById(R.id.cbDontShowAgain);
            cbDontShowAgain.setOnCheckedChangeListener((c, checked) -> {
                dontShowDeleteDialog = checked;
            });
            builder.setView(view);

            builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                deleteRoute(route);
                FBA.event("routes", "action", "delete", "choice", "delete", "don_t_show", dontShowDeleteDialog ? "on" : "off");
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
                FBA.event("routes", "action", "delete", "choice", "cancel", "don_t_show", dontShowDeleteDialog ? "on" : "off");
            });
            builder.setCancelable(true);
            // The negative button, the back key and tapping outside all cancel the dialog, and
            // this resets dontShowDeleteDialog. A ticked checkbox therefore only persists when the
            // user confirms the delete.
            builder.setOnCancelListener(dialog -> {
                dontShowDeleteDialog = false;
                dialog.dismiss();
            });
            builder.show();
        }

        @Override
        public void onCreateNew() {
            effects.onClick();
            // pressBack2Times runs on the host activity before createRoute starts a new route.
            MapActivity context = (MapActivity) getContext();
            context.pressBack2Times();
            context.createRoute();
            FBA.event("routes", "action", "create_new");
        }

        @Override
        public void onClick(Route route) {
            effects.onClick();
            // checkRouteSave first settles any unsaved changes in the current route. The tapped
            // route is loaded only on a POSITIVE or NEGATIVE result; any other result leaves
            // everything unchanged.
            Dialogs.checkRouteSave(getContext(), routeManager, effects, (result) -> {
                if (result == Dialogs.DialogResult.POSITIVE || result == Dialogs.DialogResult.NEGATIVE) {
                    routeManager.loadRoute(route);
                    adapter.notifyDataSetChanged();
                    MapActivity context = (MapActivity) getContext();
                    // The route has to be loaded before moveToNearestPoint. The route mode is
                    // switched to SHOW last, after pressBack2Times.
                    routeManager.moveToNearestPoint();
                    context.pressBack2Times();
                    eventManager.post(new ChangeRouteModeEvent(RouteMode.SHOW));
                }
            });
        }

        @Override
        public void onRename(Route route) {
            effects.onClick();
            if (route != null) {
                // Only a POSITIVE result saves the route through the manager and redraws the list.
                // Every outcome is reported as either ok or cancel.
                Dialogs.showRenameRoute(getContext(), effects, route, (result) -> {
                    String choice = "";
                    if (result == Dialogs.DialogResult.POSITIVE) {
                        choice = "ok";
                        routeManager.saveRoute(route);
                        adapter.notifyDataSetChanged();
                    } else {
                        choice = "cancel";
                    }
                    FBA.event("routes", "action", "rename", "choice", choice);
                });

            }
        }

        // Holds the open share menu so its item handlers can dismiss it; the dismiss listener sets
        // it back to null. It is a field of the anonymous listener, so it lives as long as the
        // fragment.
        AlertDialog shareDialog = null;

        @Override
        public void onShare(Route route) {
            // After the same unsaved-change check as onClick, shows one dialog with three custom
            // items: image, text and GPX. Each item dismisses the menu before it starts its share.
            Dialogs.checkRouteSave(getContext(), routeManager, effects, (result) -> {
                if (result == Dialogs.DialogResult.POSITIVE || result == Dialogs.DialogResult.NEGATIVE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                    builder.setTitle(R.string.share_route_as);
                    RelativeLayout vgImageType = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_image), (view) -> {
                        shareDialog.dismiss();
                        effects.onScreenshot();
                        prepareRouteAndShareImage(route);
                    });
                    RelativeLayout vgTextType = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_text), (view) -> {
                        shareDialog.dismiss();
                        effects.onClick();
                        prepareRouteAndShareText(route);
                    });
                    RelativeLayout vgGpxType = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_gpx), (view) -> {
                        shareDialog.dismiss();
                        effects.onClick();
                        prepareRouteAndShareGpx(route);
                    });
                    LinearLayout linearLayout = new LinearLayout(builder.getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    int padding = getResources().getDimensionPixelSize(R.dimen.dialog_content_margin);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    linearLayout.addView(vgImageType);
                    linearLayout.addView(vgTextType);
                    linearLayout.addView(vgGpxType);
                    builder.setView(linearLayout);
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setCancelable(true);
                    builder.setOnDismissListener((dlg) -> {
                        shareDialog = null;
                    });
                    builder.setCancelable(true);
                    // The dialog is built with create rather than shown straight from the builder
                    // so that shareDialog is assigned. The item handlers only run on a later tap,
                    // after this assignment.
                    shareDialog = builder.create();
                    shareDialog.show();
                }
            });
        }

        @Override
        public void onShowDetails(final Route route) {
            // Fills the panel from a RouteInfo summary, then fades it in from alpha 0 and scales
            // it up from 80% over 200 ms. The end listener pins scale, alpha and visibility to
            // their final values, and it also runs if the animation is cancelled.
            new RouteInfo(route).fillInfoPanel(llInfo);
            llInfo.setVisibility(View.VISIBLE);
            llInfo.setAlpha(0);
            llInfo.setScaleX(.8f);
            llInfo.setScaleY(.8f);
            llInfo.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llInfo.setScaleX(1);
                            llInfo.setScaleY(1);
                            llInfo.setAlpha(1);
                            llInfo.setVisibility(View.VISIBLE);
                        }
                    });
        }

    };

    /**
     * Bound to both the close control and the general-info area. Plays the reverse of the show
     * animation and sets GONE only when it ends. Scale and alpha go back to 1, so the hidden panel
     * keeps neutral values.
     */
    @OnClick({R.id.rlCloseDlg, R.id.llGeneralInfo})
    public void closeInfoDlg() {
        llInfo.setAlpha(1);
        llInfo.setVisibility(View.VISIBLE);
        llInfo.animate()
                .alpha(0)
                .scaleX(.8f)
                .scaleY(.8f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        llInfo.setScaleX(1);
                        llInfo.setScaleY(1);
                        llInfo.setAlpha(1);
                        llInfo.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Keeps the manager and the adapter in step by moving the stored order first, then the same
     * positions in the adapter. This works because prepareData lists routes in manager order, so
     * adapter positions equal manager indices.
     */
    final RouteDragController.Callback routeDragControllerCallback = (fromPosition, toPosition) -> {
        FBA.event("routes", "action", "reorder");
        routeManager.moveRoute(fromPosition, toPosition);
        adapter.moveItem(fromPosition, toPosition);
    };

    /**
     * Returns without doing anything for a route of zero or one point. Otherwise it loads the
     * route and frames the map on the route's bounding box, passed through extendMargin(1.16f).
     * The balloon height is taken off the usable map height. It then sets the route mode to NONE,
     * calls pressBack2Times, and asks MapActivity for a ROUTE_SCREENSHOT, passing the centre and
     * the route title in an Intent.
     */
    final void prepareRouteAndShareImage(Route route) {
        if (route.getCount() <= 1) return;
        routeManager.loadRoute(route);
        try {
            Drawable pt = Boatpilot.getInstance().getDrawable(R.drawable.point_balloon);
            int margin = pt.getIntrinsicHeight();
            MapActivity context = (MapActivity) getContext();
            org.oscim.map.Map map = context.mapView.map();
            MapPosition routeBounds = new MapPosition();
            routeBounds.setByBoundingBox(route.getBoundingBox().extendMargin(1.16f), map.getWidth(), map.getHeight() - margin);
            // The centre is moved in pixel space at the current map scale and then converted back
            // to a latitude. With integer division, a 48 px balloon moves it by 24 px, and so does
            // a 49 px one.
            long mapSize = MercatorProjection.getMapSizeWithScale(map.getMapPosition().scale);
            double clatitude = routeBounds.getLatitude();
            double clongitude = routeBounds.getLongitude();
            // shift the center by half the balloon height so the balloons stay in view
            double py = MercatorProjection.latitudeToPixelY(clatitude, mapSize) - (margin / 2);
            clatitude = MercatorProjection.pixelYToLatitude(py, mapSize);
            routeBounds.setPosition(new GeoPoint(clatitude, clongitude));
            context.mapView.setMapPosition(routeBounds);
            eventManager.post(new ChangeRouteModeEvent(RouteMode.NONE));
            context.pressBack2Times();
            GeoPoint position = routeBounds.getGeoPoint();
            Intent intent = new Intent();
            intent.putExtra("lat", position.getLatitude());
            intent.putExtra("lon", position.getLongitude());
            intent.putExtra("alt_title", route.title);
            context.makeScreenshotAndShowShareDialog(RenderMode.ROUTE_SCREENSHOT, intent);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Builds a plain-text report from RouteInfo: header lines, then one numbered line per point.
     * Length, course and back-course lines are added only for points whose heading differs from
     * Double.MIN_VALUE. Any exception is logged and nothing is shared.
     */
    final void prepareRouteAndShareText(Route route) {
        try {
            RouteInfo routeInfo = new RouteInfo(route);
            StringBuilder sb = new StringBuilder();
            sb.append("Title: ");
            sb.append(routeInfo.title);
            sb.append("\n");
            sb.append("Created at: ");
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(routeInfo.createDate));
            sb.append("\n");
            sb.append("Total route length: ");
            // String.format uses the default locale, so 12.34 becomes "12.3 nm" in some locales
            // and "12,3 nm" in others.
            sb.append(String.format("%.1f nm", routeInfo.totalRouteLength));
            sb.append("\n");
            sb.append("Route points count: ");
            sb.append(routeInfo.routePointsCount);
            sb.append("\n");
            sb.append("Average segment length: ");
            sb.append(String.format("%.1f nm", routeInfo.averageSegmentLength));
            sb.append("\n");
            sb.append("Points list:\n");
            for (int i = 0; i < routeInfo.routePointsCount; i++) {
                sb.append(i + 1);
                sb.append(". ");
                sb.append("Lat: ");
                sb.append(routeInfo.routePoints[i].location.getLatitude());
                sb.append(", Lon: ");
                sb.append(routeInfo.routePoints[i].location.getLongitude());
                sb.append("\n");
                if (routeInfo.routePoints[i].heading != Double.MIN_VALUE) {
                    sb.append("  Length: ");
                    sb.append(String.format("%.1f nm", routeInfo.routePoints[i].segmentLength));
                    sb.append(", Course: ");
                    sb.append(String.format("%.0f\u00b0", routeInfo.routePoints[i].heading));
                    sb.append(", Back: ");
                    sb.append(String.format("%.0f\u00b0", routeInfo.routePoints[i].reverseHeading));
                    sb.append("\n");
                }
            }
            String content = sb.toString();
            IntentShare.with(getContext()).chooserTitle("Share route file with").twitterBody(content).mailBody(content).text(content).mailSubject(routeInfo.title).deliver();
        } catch (Exception ex) {
            Log.d("app", "prepareRouteAndShareText(" + route + ")", ex);
        }
    }

    /**
     * Writes a GPX 1.1 document with a metadata name and time, then one rte that holds an rtept
     * for each route element, named Point 1, Point 2 and so on. The text is saved to a file named
     * after the route title and shared as application/gpx+xml.
     */
    final void prepareRouteAndShareGpx(Route route) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "gpx");
                serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
                serializer.attribute("xmlns", "xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("xsi", "schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
                serializer.attribute("", "version", "1.1");
                serializer.attribute("", "creator", "Boatpilot 1.1439prod");
                serializer.startTag("", "metadata");
                serializer.startTag("", "name");
                serializer.text(route.title);
                serializer.endTag("", "name");
                serializer.startTag("", "time");
                // SimpleDateFormat here uses the device's default time zone and writes no zone
                // designator.
                serializer.text(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(route.date));
                serializer.endTag("", "time");
                serializer.endTag("", "metadata");
                serializer.startTag("", "rte");
                serializer.startTag("", "name");
                serializer.text(route.title);
                serializer.endTag("", "name");
                int i = 1;
                for (RouteElement routeElement : route.getElements()) {
                    serializer.startTag("", "rtept");
                    // Concatenating a double with a string uses Double.toString, so coordinates
                    // always use a dot as the decimal separator, whatever the locale.
                    serializer.attribute("", "lat", routeElement.getLatitude() + "");
                    serializer.attribute("", "lon", routeElement.getLongitude() + "");
                    serializer.startTag("", "name");
                    serializer.text("Point " + (i++));
                    serializer.endTag("", "name");
                    serializer.endTag("", "rtept");
                }
                serializer.endTag("", "rte");
                serializer.endTag("", "gpx");
                serializer.endDocument();
            } catch (Exception ignore) {

            }
            File filePath = ShareContent.saveContentToFile(getContext(), route.title + ".gpx", writer.toString().getBytes());
            // The authority is the package name plus a fixed suffix. It has to match a
            // FileProvider the app declares, or getUriForFile throws and the outer catch logs the
            // error.
            Uri attachmentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".me.boatpilot.provider", filePath);
            if (attachmentUri != null)
                IntentShare.with(getContext()).chooserTitle("Share route file with").file("application/gpx+xml", attachmentUri).deliver();
        } catch (Exception ex) {
            Log.d("app", "prepareRouteAndShareText(" + route + ")", ex);
        }
    }
}

/*
 * Shows the saved tracks as a vertical list with dividers, or an empty-state text when there are
 * none, and handles each row's share, delete, rename and click actions. Track data is loaded
 * through TracksDbHelperCln callbacks, and the results are applied to the views via rv.post. A
 * TrackCreatedEvent on the bus triggers a reload. Row clicks and image sharing reposition the map
 * and change the host activity's tools and track filter. Because the code casts the host activity
 * and context to MapActivity, the fragment only works inside that activity.
 */
package me.veldabex.boatpilot.map.sidebar.tracks2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.events.TrackCreatedEvent;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.layers.vtm.layers.tracker.TrackerPathLayer2;
import me.veldabex.boatpilot.map.utils.Dialogs;
import me.veldabex.boatpilot.screens.TitledFragment;
import me.veldabex.boatpilot.widget.DividerItemDecoration;

import org.oscim.core.MapPosition;
import org.oscim.map.Map;

public class Tracks2Fragment extends Fragment implements TitledFragment {

    @Inject
    Effects effects;

    @Inject
    Bus eventManager;

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    Tracks2Adapter adapter;

    public Tracks2Fragment() {
        // The injection runs in the constructor, so effects and eventManager are already set when
        // onCreate registers with the bus.
        Boatpilot.applicationComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, so onUpdate receives
        // TrackCreatedEvent from onCreate until onDestroy.
        eventManager.register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        eventManager.unregister(this);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.menu_tracks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracks2, container, false);
        // Binding fills rv and tvEmpty and wires tvEmpty's click to emptyClick. onViewCreated and
        // refreshView dereference both views, so this must run first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter needs the activity's tracker path layer, so it is built only once the
        // fragment is attached and its views are bound.
        adapter = new Tracks2Adapter(getContext(), getTrackerPathLayer(), trackClickListener);

        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), R.drawable.divider_region, false, false);
        rv.addItemDecoration(dividerItemDecoration);

        refreshView();
    }

    private TrackerPathLayer2 getTrackerPathLayer() {
        // The cast throws ClassCastException if the host activity is not a MapActivity.
        return ((MapActivity)getActivity()).mapView.getTrackerPathLayer();
    }

    @Subscribe
    public void onUpdate(TrackCreatedEvent event) {
        refreshView();
    }

    void refreshView()
    {
        // The result is applied inside rv.post, so adapter and visibility changes run on the UI
        // thread whichever thread delivers the callback.
        TracksDbHelperCln.getInstance().prepareTracksList(trackSaveEntities ->
                rv.post(() -> {
                    adapter.setData(trackSaveEntities);

                    // A null list and an empty list are treated alike: the list is hidden and
                    // tvEmpty is shown.
                    boolean isEmpty = trackSaveEntities == null || trackSaveEntities.isEmpty();
                    rv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }));
    }

    final Tracks2Adapter.OnClickListener trackClickListener = new Tracks2Adapter.OnClickListener() {
        // Holds the share dialog while it is open, so each option's click handler can dismiss it.
        // The dismiss listener resets it to null.
        AlertDialog shareDialog = null;

        @Override
        public void onShare(TrackSaveEntity trkEntity)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

            b.setTitle(R.string.share_route_as);

            // The option handlers run only after a user tap, which happens after shareDialog has
            // been assigned below, so their dismiss calls see the open dialog.
            RelativeLayout img = Dialogs.makeCustomDialogMenuItem(b.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_image), v -> {
                shareDialog.dismiss();
                effects.onScreenshot();

                prepareTrackAndShareImage(trkEntity);
            });
            RelativeLayout text = Dialogs.makeCustomDialogMenuItem(b.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_text), v -> {
                shareDialog.dismiss();
                effects.onClick();
                ToastCompat.makeText(b.getContext(), "Not implemented right now", Toast.LENGTH_SHORT).show();
            });
            RelativeLayout gpx = Dialogs.makeCustomDialogMenuItem(b.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_map_route_gpx), v -> {
                shareDialog.dismiss();
                effects.onClick();
                ToastCompat.makeText(b.getContext(), "Not implemented right now", Toast.LENGTH_SHORT).show();
            });

            LinearLayout layout = new LinearLayout(b.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            int margin = getResources().getDimensionPixelSize(R.dimen.dialog_content_margin);
            layout.setPadding(margin, margin, margin, margin);
            layout.addView(img);
            layout.addView(text);
            layout.addView(gpx);

            b.setView(layout);

            b.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

            b.setCancelable(true);

            // Clearing the reference on every dismiss (option tap, cancel or outside touch) keeps
            // it from pointing at a closed dialog.
            b.setOnDismissListener(dialog -> shareDialog = null);

            b.setCancelable(true);

            shareDialog = b.create();
            shareDialog.show();
        }

        @Override
        public void onDelete(TrackSaveEntity trkEntity)
        {
            effects.onClick();
            AlertDialog.Builder b = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

            // The track is deleted only on OK, and refreshView is passed as the completion
            // callback so the list reloads afterwards.
            b.setTitle(R.string.delete_track)
                    .setMessage(R.string.do_you_want_to_delete_track)
                    .setPositiveButton(R.string.ok,
                            (dialog, id) -> TracksDbHelperCln.getInstance().deleteTrack(trkEntity, Tracks2Fragment.this::refreshView))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

        @Override
        public void onRename(TrackSaveEntity trkEntity)
        {
            effects.onClick();
            if (trkEntity != null)
            {
                try {
                    Dialogs.showRenameTrack(getContext(), effects, trkEntity, (dialogResult) -> {
                        // Only a POSITIVE result writes trkEntity back through updateTrack and
                        // reloads the list. Any other result leaves storage untouched.
                        if (dialogResult == Dialogs.DialogResult.POSITIVE) {
                            TracksDbHelperCln.getInstance().updateTrack(trkEntity, Tracks2Fragment.this::refreshView);
                        }
                    });
                } catch (Exception ignored) {}
            }
        }

        @Override
        public void onClick(Tracks2Adapter.TrackItemViewHolder holder, TrackSaveEntity trkEntity)
        {
            effects.onClick();
            if (trkEntity != null) {
                try {
                    // Any exception in this block, including a failed cast of the context to
                    // MapActivity, is logged and clears the row's selected state.
                    MapActivity activity = (MapActivity) getContext();

                    Map map = activity.mapView.map();
                    MapPosition mapPosition = new MapPosition();
                    // The track's bounding box is widened with extendMargin(1.16F) and then fitted
                    // to the map's current pixel width and height.
                    mapPosition.setByBoundingBox(trkEntity.getBoundingBox().extendMargin(1.16F), map.getWidth(), map.getHeight());

                    activity.mapView.setMapPosition(mapPosition);
                    // Posting to mapView queues the row highlight on the map view's message queue
                    // instead of running it here.
                    activity.mapView.post(holder::onItemSelected);
                    // After pressBack2Times, the callback switches the tools from navigation to
                    // track mode and filters the map to this track.
                    activity.pressBack2Times(() -> {
                        activity.toolsView.toggleNav(false);
                        activity.toolsView.toggleTrack(true);
                        activity.showTrackFilter(trkEntity);
                    });

                } catch (Exception e) {
                    Log.d("app", "trackClickListener", e);
                    holder.onItemClear();
                }
            } else {
                holder.onItemClear();
            }
        }
    };

    final void prepareTrackAndShareImage(TrackSaveEntity trkEntity)
    {
        // Nothing happens for a track reported as empty. Otherwise its time range is marked as
        // selected on the path layer before the share data is prepared.
        TracksDbHelperCln.getInstance().trackNotEmpty(trkEntity, (empty) -> {
            if (!empty) {
                getTrackerPathLayer().getController().setSelected(trkEntity.timeStart, trkEntity.timeEnd);

                TracksDbHelperCln.getInstance().prepareTrackShareIntent(trkEntity, (pair) -> {
                    MapActivity activity = (MapActivity) getContext();

                    // The framing and screenshot steps are queued together on mapView, so the map
                    // is repositioned to pair.second before the TRACK_SCREENSHOT render starts.
                    // pair.first is handed on to the share dialog.
                    activity.mapView.post(() -> {
                        Map map =  activity.mapView.map();
                        MapPosition mapPosition = new MapPosition();
                        mapPosition.setByBoundingBox(pair.second, map.getWidth(), map.getHeight());
                        map.setMapPosition(mapPosition);

                        activity.pressBack2Times();
                        activity.makeScreenshotAndShowShareDialog(RenderMode.TRACK_SCREENSHOT, pair.first);
                    });
                });
            }
        });
    }

    /**
     * This handler is bound to taps on tvEmpty, and its body does nothing.
     */
    @OnClick(R.id.tvEmpty)
    public void emptyClick() {
    }
}

/*
 * Sidebar screen that lists downloadable maps and relays row actions to the common service as map
 * commands. The list is loaded from MapsRepository and then kept current by service events. A
 * changed map rebinds its visible row in place. Changes to the list as a whole reload it through
 * applyChanges, which runs one reload at a time and queues at most one more. A banner shows
 * whenever the service reports a status other than CONNECTED.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.maps.shared.DownloadStatus;
import me.veldabex.boatpilot.common_service.maps.shared.MapsDownloadCommand;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.AppEvent;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.map.events.CenterToPointEvent;
import me.veldabex.boatpilot.map.sidebar.maps.holder.MapItemViewHolder;
import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.widget.DividerItemDecoration;

import org.oscim.core.GeoPoint;

public class MapsFragment extends Fragment {
    public static final int AT_START_DONWLOAD = 21;
    @BindView(R.id.regionsRecyclerView)
    RecyclerView rv;
    @BindView(R.id.tvCellularDownloadDisabled)
    TextView tvCellularDownloadDisabled;

    private MapsAdapter adapter;

    private Unbinder unbinder;

    //region Control download

    final MapItemActionCallback mapItemActionCallback = new MapItemActionCallback() {
        @Override
        public void onStartDownload(String mapId) {
            // A user who is not signed in goes through sign-in with this map id instead of
            // starting the download.
            if (AuthenticatorActivity.isSignedIn()) {
                mapsDownloaderCommand(MapsDownloadCommand.START, mapId, false);
            } else {
                AuthenticatorActivity.execute(getActivity(), AT_START_DONWLOAD, mapId, false);
            }
        }

        @Override
        public void onPauseDownload(String mapId) {
            mapsDownloaderCommand(MapsDownloadCommand.PAUSE, mapId, false);
        }

        @Override
        public void onMoveToCenter(String mapId) {
            // The repository lookup runs on a new thread, and the center event is posted to the
            // application bus from that thread.
            Utils.newThread(() -> {
                GeoPoint centerPoint = MapsRepository.getInstance().getMap(mapId)
                        .getCenterPoint();
                Boatpilot
                        .applicationComponent()
                        .bus()
                        .post(
                                new CenterToPointEvent(centerPoint.getLatitude(), centerPoint.getLongitude())
                        );
            });
        }
    };
    //endregion

    //region Changes observer

    private AtomicBoolean changesApplying = new AtomicBoolean(false);

    /**
     * Set when applyChanges is called while changesApplying marks a running reload. Any number of
     * calls in that window collapse into one extra reload.
     */
    private boolean pendingApplyChanges = false;

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_regions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView unbinds, which sets rv back to null; the asynchronous load callbacks check
        // for that.
        unbinder = ButterKnife.bind(this, view);
        initRv();
        // Registered against the view's lifecycle owner rather than the fragment itself.
        CommonServiceClient.getInstance().serviceEvent.addListener(getViewLifecycleOwner(), (AppEvent.Subject<ServiceEvent>) this::onServiceEvent);
        // Asks the service for the current download state. The map id is null because STATE
        // concerns no single map.
        mapsDownloaderCommand(MapsDownloadCommand.STATE, null, false);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        final DividerItemDecoration dividerDecorator = new DividerItemDecoration(getContext(), R.drawable.divider_region, false, false);
        rv.addItemDecoration(dividerDecorator);
        adapter = new MapsAdapter();
        adapter.setCallback(mapItemActionCallback);
        rv.setAdapter(adapter);
        // A confirmed swipe calls deleteMap, which sends a DELETE command for that map id.
        MapItemTouchHelperCallback callback = new MapItemTouchHelperCallback(getContext(), adapter, this::deleteMap);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);

        MapsRepository.getInstance().prepareMapItems(list -> {
            final RecyclerView recycler = rv;
            // The load finishes asynchronously; if the view was destroyed meanwhile, rv is null
            // and the result is dropped.
            if (recycler == null) {
                return;
            }
            // Adapter updates are posted to the RecyclerView so they run on its UI thread.
            recycler.post(() -> {
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            });
        });

    }

    //region Delete map

    public final void deleteMap(String mapId) {
        mapsDownloaderCommand(MapsDownloadCommand.DELETE, mapId, false);
    }

    //endregion

    //region Service

    public void onServiceEvent(ServiceEvent event) {
        switch (event.eventType) {
            case MAPS_DOWNLOAD_STATE:
                processMapsDownloadState(event.params);
                break;
        }
    }

    void processMapsDownloadState(Bundle state) {
        // The changed map is looked up on a new thread before changesObserver posts the row
        // update.
        if (state.containsKey("changed")) {
            Utils.newThread(() -> changesObserver(MapsRepository.getInstance().getMap(state.getString("changed"))));
        }
        if (state.containsKey("deleted")) {
            // A deletion changes the list itself, so the list is rebuilt instead of one row being
            // rebound.
            applyChanges();
        }
        if (state.containsKey("status")) {
            final DownloadStatus status = (DownloadStatus) state.get("status");
            // Any status other than CONNECTED shows the banner. Only CELLULAR_DISABLED and
            // NETWORK_ERRORS set its text, so other statuses keep whatever text it had before.
            tvCellularDownloadDisabled.setVisibility(status == DownloadStatus.CONNECTED ? View.GONE : View.VISIBLE);
            if (status == DownloadStatus.CELLULAR_DISABLED) {
                tvCellularDownloadDisabled.setText(R.string.cellular_network_download_disabled);
            }
            if (status == DownloadStatus.NETWORK_ERRORS) {
                tvCellularDownloadDisabled.setText(R.string.network_errors_encountered);
            }
        }
    }

    //endregion

    //region Changes observer

    public void changesObserver(final MapEntity changedMap) {
        Log.d("BoatpilotCommonService", "changesObserver(" + changedMap + ")");
        rv.post(() -> {
            try {
                // positionByMapId gives -1 for a map not in the list, and then no holder is found.
                // Any other failure, including a failed cast, is only logged.
                final MapItemViewHolder holder = (MapItemViewHolder) rv.findViewHolderForAdapterPosition(adapter.positionByMapId(changedMap.id));
                if (holder != null) {
                    holder.rebindFromEntity(changedMap);
                }
            } catch (Exception ignored) {
                Log.d("app", "changesObserver", ignored);
            }
            // For these statuses the whole list is reloaded, in addition to the in-place rebind
            // above.
            if (changedMap.status == MapEntity.Status.DOWNLOADED
                    || changedMap.status == MapEntity.Status.DELETE
                    || changedMap.status == MapEntity.Status.READY)
                applyChanges();
        });
    }

    private void applyChanges() {
        // Example: if three changes arrive while one reload runs, each only sets
        // pendingApplyChanges, and a single extra reload follows the running one.
        if (changesApplying.get()) {
            pendingApplyChanges = true;
        } else {
            changesApplying.set(true);
            MapsRepository.getInstance().prepareMapItems(list -> {
                final RecyclerView recycler = rv;
                if (recycler == null) {
                    // Clearing the flag here keeps every later call from being queued indefinitely
                    // once the view is gone.
                    changesApplying.set(false);
                    return;
                }
                recycler.post(() -> {
                    adapter.setItems(list);
                    // The flag clears only after the new items are applied, so a queued reload
                    // starts afterwards and fetches the list again.
                    changesApplying.set(false);
                    if (pendingApplyChanges) {
                        pendingApplyChanges = false;
                        applyChanges();
                    }
                });
            });
        }
    }
    //endregion

    //region Map service commands

    public void cellularNetworkDownloadClicked(boolean isChecked) {
        // Sends the cellular-download preference instead of a map id.
        mapsDownloaderCommand(MapsDownloadCommand.DOWNLOAD_CONDITION, null, isChecked);
    }

    private void mapsDownloaderCommand(MapsDownloadCommand command, String mapIdStr, boolean useCellularDownload) {
        final Bundle params = new Bundle();
        params.putSerializable("command", command);
        // DOWNLOAD_CONDITION carries only via_cellular. Every other command carries map_id, which
        // may be null, as it is for STATE.
        if (command == MapsDownloadCommand.DOWNLOAD_CONDITION) {
            params.putBoolean("via_cellular", useCellularDownload);
        } else {
            params.putString("map_id", mapIdStr);
        }
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.MAPS_COMMAND, params);
    }

    //endregion
}

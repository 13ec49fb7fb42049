/*
 * Screen that lists stored notifications. onCreate gets the view model and observes its paged list
 * and empty flag. onViewCreated sets up the RecyclerView and adapter, then asks the view model to
 * build the first list. A NOTIFICATION service event scrolls to the top and rebuilds the list. A
 * row tap centres the hosting MapActivity's map on the notification's coordinates, and a link tap
 * hands the link to the activity's command parser.
 */
package me.veldabex.boatpilot.screens.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.helpers.AppEvent;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.widget.DividerItemDecoration;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

public class NotificationsFragment extends Fragment {
    Unbinder unbinder;

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    NotificationsViewModel viewModel;
    NotificationsPagedListAdapter adapter;

    /**
     * The observers are registered in onCreate, but LiveData delivers only once the fragment is
     * started. That happens after onViewCreated has assigned the adapter and bound rv and tvEmpty.
     */
    private Observer<PagedList<Notification>> pagedListObserver = list -> adapter.submitList(list);
    /**
     * True hides the list, with INVISIBLE keeping its layout size, and shows the empty text. False
     * does the reverse.
     */
    private Observer<Boolean> emptyObserver = b-> {
        rv.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        tvEmpty.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel.class);
        viewModel.pagedList.observe(this, pagedListObserver);
        viewModel.empty.observe(this, emptyObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The returned unbinder is released in onDestroyView, which nulls rv and tvEmpty.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new NotificationsPagedListAdapter(getContext(), (notification, link) -> notificationClick(notification, link));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_region, false, false));

        CommonServiceClient.getInstance().serviceEvent.addListener(getViewLifecycleOwner(), (AppEvent.Subject<ServiceEvent>) event-> onServiceEvent(event));

        // Each new view rebuilds the list from scratch, which re-reads the newest id used as the
        // upper bound.
        viewModel.obtainNotifications();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    private void onServiceEvent(ServiceEvent event) {
        switch (event.eventType) {
            case NOTIFICATION:
                // Scrolls to the top before rebuilding, so the newly arrived notifications are in
                // view.
                rv.scrollToPosition(0);
                viewModel.obtainNotifications();
                break;
        }
    }

    private void notificationClick(Notification n, String link) {
        // A host that is not a MapActivity makes the cast throw. The empty catch swallows that,
        // and any other failure, so the click does nothing.
        try {
            MapActivity a = (MapActivity) getActivity();
            if(a != null) {
                if(link == null) {
                    // A zero coordinate means "no location". For example, lat 0 with lon 10 is
                    // skipped, because either value being zero cancels the move.
                    if (n.lat != 0 && n.lon != 0) {
                        GeoPoint p = new GeoPoint(n.lat, n.lon);
                        VtmMapView mapView = a.mapView;
                        // Reuses the map's current MapPosition and changes only the point, so the
                        // other fields of that position, such as zoom, carry over.
                        rv.post(()-> {
                            MapPosition pos = mapView.map().getMapPosition();
                            pos.setPosition(p);
                            mapView.setMapPosition(pos);
                        });
                    }
                } else
                    a.parseAndRunNotificationCommand(link);
            }
        } catch (Exception ignored) {}
    }
}

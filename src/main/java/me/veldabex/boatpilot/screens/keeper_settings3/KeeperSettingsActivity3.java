/*
 * Shows a device menu beside a content list for the selected device, with both driven by one
 * shared KeeperSettingsAdapter. On create it binds views, wires the adapter to the menu and to the
 * device screen, listens for service events and requests boatgod state, keeper configuration and
 * sensor status. Configuration events go into the adapter, and boatgod DISCONNECTED or FAILED
 * events pass it null. Adapter callbacks rebuild menuItems, switch between the lists and the
 * disconnected text, and refresh the rows on screen. The selection lives in lastIp and lastHolder,
 * and menuDataObserver puts the highlight back after the menu data changes.
 */
package me.veldabex.boatpilot.screens.keeper_settings3;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.Decor;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.screens.keeper_settings3.device.KeeperDeviceScreen;
import me.veldabex.boatpilot.screens.keeper_settings3.device.SensorViewHolder;
import me.veldabex.boatpilot.screens.keeper_settings3.menu.MenuAdapter;
import me.veldabex.boatpilot.screens.keeper_settings3.menu.MenuItem;
import me.veldabex.boatpilot.screens.keeper_settings3.menu.MenuItemViewHolder;

public class KeeperSettingsActivity3 extends AppCompatActivity {
    /**
     * Namespaced with the fully qualified class name.
     */
    public static final String ACTION_SETTINGS = KeeperSettingsActivity3.class.getName() + ".ACTION_SETTINGS";

    private final Effects effects = Boatpilot.applicationComponent().effects();
    private Unbinder mUnbinder;
    /**
     * One instance is shared by menuAdapter and keeperDeviceScreen, so both read the same
     * configuration state.
     */
    private final KeeperSettingsAdapter keeperSettingsAdapter = new KeeperSettingsAdapter();
    private final MenuAdapter menuAdapter = new MenuAdapter(keeperSettingsAdapter, this::onMenuItemClick);
    /**
     * Rebuilt on each configuration change, handed to menuAdapter.setItems and searched by
     * menuDataObserver for the selected ip.
     */
    private final ArrayList<MenuItem> menuItems = new ArrayList<>();
    private final KeeperDeviceScreen keeperDeviceScreen = new KeeperDeviceScreen(keeperSettingsAdapter);
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.menu) RecyclerView mMenu;
    @BindView(R.id.rvContent) RecyclerView rvContent;
    @BindView(R.id.tvBoatgodDisconnected) TextView tvBoatgodDisconnected;
    /**
     * Menu row currently shown as activated, or null when none is highlighted.
     */
    private MenuItemViewHolder lastHolder = null;
    /**
     * IP of the device shown in rvContent, set only by onMenuItemClick; while it is null, a
     * configuration change auto-clicks the first menu row.
     */
    private String lastIp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so window setup comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Decor.setTranslucentStatus(getWindow(), 0.0f);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Immersive flags hide the status and navigation bars, and the layout flags let content
        // draw behind them.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keeper_settings3);
        mUnbinder = ButterKnife.bind(this);

        // actionbar
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // bind
        keeperSettingsAdapter.setActivity(this);
        // Listener and observer are attached before the adapters and the service requests, so the
        // first callbacks reach them.
        keeperSettingsAdapter.addListener(keeperSettingsAdapterEvents);
        menuAdapter.registerAdapterDataObserver(menuDataObserver);
        mMenu.setAdapter(menuAdapter);
        rvContent.setAdapter(keeperDeviceScreen.getAdapter());

        // The event listener is registered before the three requests, so their replies are
        // handled.
        CommonServiceClient.getInstance().serviceEvent.addListener(this, this::onServiceEvent);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.BOATGOD_STATE);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.KEEPER_CONFIGURATION);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.SENSORS_STATUS);
    }

    @Override
    protected void onDestroy() {
        mUnbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final KeeperSettingsAdapter.Events keeperSettingsAdapterEvents = new KeeperSettingsAdapter.Events() {
        @Override
        public void onActiveChanged(int index, String name, boolean active) {
            refreshCurrentSettingsPage();
        }

        @Override
        public void onDeviceChanged(String name) {
            refreshMenuViewHolders();
            // Menu rows are refreshed for any device, but the content list is refreshed and
            // rebound only when the changed device is the one selected.
            if (Objects.equals(lastIp, name)) {
                refreshCurrentSettingsPage();
                keeperDeviceScreen.setDevice(name);
            }
        }

        @Override
        public void onDeviceParamsChanged(String name, boolean applyProgress, boolean paramsEnabled) {
            refreshMenuViewHolders();
            if (Objects.equals(lastIp, name)) {
                refreshCurrentSettingsPage();
            }
        }

        @Override
        public void onConfigurationChanged(boolean enabled) {
            menuItems.clear();
            if (enabled) {
                Set<String> devices = keeperSettingsAdapter.getDevices();
                // Null devices, like a disabled configuration, leaves the menu empty.
                if (devices != null) for (String ip : devices) {
                    menuItems.add(new MenuItem(ip));
                }
            }
            // Example: enabled with zero devices gives list false, so both lists are hidden and
            // tvBoatgodDisconnected is shown.
            mMenu.post(() -> {
                boolean list = enabled && !menuItems.isEmpty();
                mMenu.setVisibility(list ? View.VISIBLE : View.INVISIBLE);
                rvContent.setVisibility(list ? View.VISIBLE : View.INVISIBLE);
                tvBoatgodDisconnected.setVisibility(list ? View.INVISIBLE : View.VISIBLE);
                menuAdapter.setItems(menuItems);

                // A second post runs after the new items are laid out, so row 0 can have a holder.
                // Clicking it goes through menuAdapter to onMenuItemClick. If the row is absent,
                // the call throws, the error is ignored and nothing is selected.
                mMenu.post(() -> {
                    if (lastIp == null && menuItems.size() > 0) {
                        try {
                            mMenu.findViewHolderForAdapterPosition(0).itemView.performClick();
                        }
                        catch (Exception e) {

                        }
                    }
                });
            });
        }
    };

    RecyclerView.AdapterDataObserver menuDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // The old highlight is dropped because holders may now be bound to other items.
            if (lastHolder != null) {
                lastHolder.itemView.setActivated(false);
                lastHolder = null;
            }
            if (lastIp != null) {
                // The loop does not stop at the first hit, so each item with a matching ip posts
                // its own lookup.
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem menuItem = menuItems.get(i);
                    if (Objects.equals(lastIp, menuItem.ip)) {
                        // The row is looked up by adapter position after the new items are laid
                        // out; a row that is not laid out is skipped.
                        final int position = i;
                        mMenu.post(() -> {
                            MenuItemViewHolder holder = (MenuItemViewHolder)mMenu.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                lastHolder = holder;
                                lastHolder.itemView.setActivated(true);
                            }
                        });
                    }
                }
            }
        }
    };

	/**
	 * Because lastHolder is cleared first, the comparison rejects only a null holder. Clicking the
	 * already selected row selects it again and calls setDevice again, and a null item just clears
	 * the highlight.
	 */
	private void onMenuItemClick(MenuItem item, MenuItemViewHolder holder) {
        if (lastHolder != null) {
            lastHolder.itemView.setActivated(false);
            lastHolder = null;
        }
	    if (item != null && lastHolder != holder) {
            lastHolder = holder;
            lastHolder.itemView.setActivated(true);
            keeperDeviceScreen.setDevice(item.ip);
            lastIp = item.ip;
        }
    }

	private void onServiceEvent(ServiceEvent event) {
		switch (event.eventType) {
            case KEEPER_CONFIGURATION:
				event.param("enabled", false);
				// The configuration is rebuilt from the event's params bundle and handed to the
				// shared adapter.
				KeeperConfiguration2 config = KeeperConfiguration2.fromBundle(event.params);
				keeperSettingsAdapter.applyConfiguration(config);
				break;
            case BOATGOD_STATE:
                try {
                    // A value that is not a BoatgodState throws ClassCastException, which is
                    // caught and ignored. A null state matches neither case.
                    BoatgodState state = (BoatgodState) event.params.get("value");
                    if (state == BoatgodState.DISCONNECTED || state == BoatgodState.FAILED) {
                        // Only DISCONNECTED and FAILED pass a null configuration, and other states
                        // leave the current one in place.
                        keeperSettingsAdapter.applyConfiguration(null);
                    }
                }
                catch (Exception e) {

                }
                break;
		}
	}

    private void refreshMenuViewHolders() {
        mMenu.post(() -> {
            // Only attached children are visited. Rows off screen pick up the new state when they
            // are next bound.
            for (int i = 0; i < mMenu.getChildCount(); i++) {
                MenuItemViewHolder holder = (MenuItemViewHolder)mMenu.getChildViewHolder(mMenu.getChildAt(i));
                if (holder != null) {
                    holder.refreshView();
                }
            }
        });
    }

    private void refreshCurrentSettingsPage() {
        // Posted through mMenu like the other refreshes, so it runs after them in the same queue.
        // Every row of rvContent must be a SensorViewHolder or the cast throws.
        mMenu.post(() -> {
            for (int i = 0; i < rvContent.getChildCount(); i++) {
                SensorViewHolder holder = (SensorViewHolder)rvContent.getChildViewHolder(rvContent.getChildAt(i));
                if (holder != null) {
                    holder.onChanged();
                }
            }
        });
    }
}

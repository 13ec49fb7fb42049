/*
 * Builds the map screen's top tool bar. It inflates its layout, injects click effects and
 * preferences, binds its child views, and turns taps on them into calls on a replaceable
 * InstrumentsListener. For each toggle, the listener's boolean answer becomes the toggle's checked
 * state. The toggleX methods instead set a toggle from code under a suppress flag, so that change
 * is not sent back to the listener. Keeper configuration events from CommonServiceClient, the
 * account type and the bar menu group's visibility together decide whether the Boatguard and poly
 * report buttons show. The regions panel flips the cellular download option and sends it on as a
 * maps command, and the messages badge shows a capped notification count.
 */
package me.veldabex.boatpilot.map.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.maps.shared.MapsDownloadCommand;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.MapActivity;

public class ToolView extends FrameLayout {
    /**
     * The views below are null until onFinishInflate binds them with ButterKnife. The rl...Ex
     * layouts are larger tap areas that forward clicks to the button inside them.
     */
    @BindView(R.id.settings)
    ImageButton settingsButton;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.navLayerOnOffToggle)
    ToggleButton navLayerOnOffToggle;
    @BindView(R.id.aisToggle)
    ToggleButton aisToggle;
    @BindView(R.id.filterToogle)
    ToggleButton filter;
    @BindView(R.id.tvFilterCount)
    TextView tvFilterCount;
    @BindView(R.id.trackToggle)
    ToggleButton trackToggle;
    @BindView(R.id.rlAddLandmarkButtonEx)
    RelativeLayout rlAddLandmarkButtonEx;
    @BindView(R.id.addLandmarkButton)
    ImageButton addLandmarkButton;
    @BindView(R.id.rlRouteModeToggleEx)
    RelativeLayout rlRouteModeToggleEx;
    @BindView(R.id.routeModeToggle)
    ToggleButton routeModeToggle;
    @BindView(R.id.rlPositionEx)
    RelativeLayout rlPositionEx;
    @BindView(R.id.position)
    ToggleButton currentPositionToggle;
    @BindView(R.id.rlPolyReportModeToggleEx)
    RelativeLayout rlPolyReportModeToggleEx;
    @BindView(R.id.polyReportModeToggle)
    ToggleButton polyReportModeToggle;
    @BindView(R.id.rlBoatguardEx)
    RelativeLayout rlBoatguardEx;
    @BindView(R.id.ibBoatguard)
    ImageButton ibBoatguard;
    @BindView(R.id.rlBoatguardBadge)
    RelativeLayout rlBoatguardBadge;
    @BindView(R.id.tvBoatguardBadge)
    TextView tvBoatguardBadge;
    @BindView(R.id.rlMessagesEx)
    RelativeLayout rlMessagesEx;
    @BindView(R.id.ibMessages)
    ImageButton ibMessages;
    @BindView(R.id.rlMessagesBadge)
    RelativeLayout rlMessagesBadge;
    @BindView(R.id.tvMessagesBadge)
    TextView tvMessagesBadge;

    /**
     * showBackButton and hideBackButton keep this in step with the settings button icon, and the
     * button's click handler reads it to choose back or settings.
     */
    boolean isBackArrowShown = false;
    /**
     * Starts as the no-op base listener and can be replaced but never set to null, so until
     * setInstrumentsListener runs every toggle springs back to unchecked.
     */
    private InstrumentsListener instrumentsListener = new InstrumentsListener();
    @Inject SharedPreferences preferences;
    @Inject Effects effects;

    /**
     * Null until setAccountType is called; null and NONE both hide the Boatguard button.
     */
    private AccountType accountType = null;
    /**
     * These two come from the last KEEPER_CONFIGURATION event; a bundle without the enabled key
     * leaves this false.
     */
    private boolean keeperIsEnabled = false;
    private KeeperConfiguration2 keeperConfiguration = null;

    @BindView(R.id.leftToolViewLayout)
    View leftToolViewLayout;
    @BindView(R.id.regionsLayoutToolsView)
    LinearLayout regionsLayoutToolsView;
    @BindView(R.id.cellularCheckBox)
    CheckBox cellularCheckBox;
    @BindView(R.id.centerToolViewLayout)
    View centerToolViewLayout;
    @BindView(R.id.barMenuButtonsGroup)
    Group barMenuButtons;

    /**
     * Every constructor runs init, so inflation, injection and the service event listener happen
     * however the view is created.
     */
    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ToolView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Base listener whose toggle methods all return false and whose click methods do nothing.
     * Subclasses override what they handle, and each boolean they return is applied as the
     * toggle's new checked state.
     */
    public static class InstrumentsListener {
        public boolean navLayerToggled(boolean toggle) { return false; }

        public boolean aisToggled(boolean toggle) { return false; }

        public boolean navModeToggled(boolean toggle) { return false; }

        public boolean currentPositionToggled(boolean toggle) { return false; }

        public boolean onFilterToggled(boolean checked) { return false; }

        public boolean onTrackToggled(boolean checked) { return false; }

        public void onSettingClicked(View view) {}

        public void onBackClicked(View view) {}

        public void addLandmarkTap(View view) {}

        public boolean polyBugModeToggled(boolean toggle) { return false; }

        public void onCellularNetworkDownloadClicked(boolean isChecked) {}

        public void onBoatguardClicked(View view) {}

        public void onMessagesClicked(View view) {}
    }

    // Set while a toggle is changed from code, so its listener does not react
    boolean suppressRouteEditActionOnToggle;

    /**
     * setChecked calls the change listener synchronously, so the flag is already set when that
     * listener runs and is cleared only afterwards. The route listener therefore skips both the
     * callback and the click effect.
     */
    public void toggleRouteEdit(boolean checked) {
        suppressRouteEditActionOnToggle = true;
        routeModeToggle.setChecked(checked);
        suppressRouteEditActionOnToggle = false;
    }

    boolean suppressPolyBugToggle;

    /**
     * Flips without the suppress flag, so the change goes through the poly report listener, which
     * may veto it by returning the old state.
     */
    public void togglePolyBug() {
        polyReportModeToggle.setChecked(!polyReportModeToggle.isChecked());
    }

    public void togglePolyBug(boolean checked) {
        suppressPolyBugToggle = true;
        polyReportModeToggle.setChecked(checked);
        suppressPolyBugToggle = false;
    }

    boolean suppressTrackToggle;

    public void toggleTrack(boolean checked) {
        suppressTrackToggle = true;
        trackToggle.setChecked(checked);
        suppressTrackToggle = false;
    }

    boolean suppressNavToggle;

    public void toggleNav(boolean checked) {
        suppressNavToggle = true;
        navLayerOnOffToggle.setChecked(checked);
        suppressNavToggle = false;
    }

    /**
     * The context must be a MapActivity or the cast throws ClassCastException; the service event
     * listener is registered against that activity.
     */
    public void init(Context context) {
        inflate(context, R.layout.map_toolsview, this);
        setBackgroundColor(getResources().getColor(R.color.bgDark));
        // Fills effects and preferences before any tap handler can call effects.onClick.
        Boatpilot.applicationComponent().inject(this);

        CommonServiceClient.getInstance().serviceEvent
                .addListener((MapActivity)context, this::onServiceEvent);
    }

    private void onServiceEvent(ServiceEvent event) {
        // Only KEEPER_CONFIGURATION is handled; all other event types are ignored.
        switch (event.eventType) {
            case KEEPER_CONFIGURATION:
                processKeeperConfiguration(event.params);
                break;
        }
    }

    private void processKeeperConfiguration(Bundle params) {
        Log.d("BoatpilotCommonService", "processKeeperConfiguration(" + params + ")");

        // params must not be null. A missing enabled key counts as disabled and so hides the
        // Boatguard button.
        keeperIsEnabled = params.getBoolean("enabled", false);
        keeperConfiguration = KeeperConfiguration2.fromBundle(params);

        Log.d("BoatpilotCommonService", "keeperConfiguration = " + keeperConfiguration);

        updateKeeperButton();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs after the children exist; every @BindView field, and the regions click
        // handler, stay null or unset until then.
        ButterKnife.bind(this);
    }

    public void setCellularCheckBox(boolean value) {
        cellularCheckBox.setChecked(value);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are set again on each attach, replacing any set at an earlier attach.
        setupListeners();
    }

    public void setInstrumentsListener(InstrumentsListener instrumentsListener) {
        if (instrumentsListener == null) throw new IllegalArgumentException("InstrumentsListener mustn't be null");
        this.instrumentsListener = instrumentsListener;
    }

    private void setupListeners() {
        // Pattern for toggles: play the click effect, then set the checked state to whatever the
        // listener returns. With the base listener, a tap to on gets false, and setChecked(false)
        // re-enters this callback with false. That call gets false again and stops because the
        // state no longer changes, so the toggle springs back off.
        navLayerOnOffToggle.setOnCheckedChangeListener((view, tap) -> {
            if (instrumentsListener != null && !suppressNavToggle) {
                effects.onClick();
                view.setChecked(instrumentsListener.navLayerToggled(tap));
            }
        });

        // No suppress flag here, so every change of the AIS toggle, whether from code or from a
        // tap, reaches the listener.
        aisToggle.setOnCheckedChangeListener((view, tap) -> {
            if (instrumentsListener != null) {
                effects.onClick();
                view.setChecked(instrumentsListener.aisToggled(tap));
            }
        });

        filter.setOnCheckedChangeListener((view, tap) -> {
            if (instrumentsListener != null) {
                effects.onClick();
                view.setChecked(instrumentsListener.onFilterToggled(tap));
            }
        });

        trackToggle.setOnCheckedChangeListener((view, tap) -> {
            if (instrumentsListener != null && !suppressTrackToggle) {
                effects.onClick();
                view.setChecked(instrumentsListener.onTrackToggled(tap));
            }
        });

        // One button serves two roles: while the back arrow is shown a tap means back, otherwise
        // it opens settings.
        settingsButton.setOnClickListener(v -> {
            if (instrumentsListener != null) {
                effects.onClick();
                if (isBackArrowShown) {
                    instrumentsListener.onBackClicked(v);
                } else {
                    instrumentsListener.onSettingClicked(v);
                }
            }
        });
    
        // The wrapper layout calls performClick on its inner button so the same handler and effect
        // run. For toggles, performClick also flips the checked state, which fires the
        // checked-change listener.
        rlAddLandmarkButtonEx.setOnClickListener(v -> {
            addLandmarkButton.performClick();
        });

        addLandmarkButton.setOnClickListener(v -> {
            effects.onClick();
            if (instrumentsListener != null) {
                instrumentsListener.addLandmarkTap(v);
            }
        });

        rlPositionEx.setOnClickListener(v -> {
            currentPositionToggle.performClick();
        });

        currentPositionToggle.setOnCheckedChangeListener((view, tap) -> {
            if (instrumentsListener != null) {
                effects.onClick();
                view.setChecked(instrumentsListener.currentPositionToggled(tap));
            }
        });

        rlRouteModeToggleEx.setOnClickListener(v -> {
            routeModeToggle.performClick();
        });

        routeModeToggle.setOnCheckedChangeListener((view, tap) -> {
            if ((instrumentsListener != null) && !suppressRouteEditActionOnToggle) {
                effects.onClick();
                view.setChecked(instrumentsListener.navModeToggled(tap));
            }
        });

        rlPolyReportModeToggleEx.setOnClickListener(v -> {
            polyReportModeToggle.performClick();
        });

        polyReportModeToggle.setOnCheckedChangeListener((view, tap) -> {
            if ((instrumentsListener != null) && !suppressPolyBugToggle) {
                effects.onClick();
                view.setChecked(instrumentsListener.polyBugModeToggled(tap));
            }
        });

        rlBoatguardEx.setOnClickListener(v -> {
            ibBoatguard.performClick();
        });

        // Boatguard and messages taps go straight to the listener without a click effect.
        ibBoatguard.setOnClickListener(v -> {
            if (instrumentsListener != null) {
                instrumentsListener.onBoatguardClicked(v);
            }
        });

        rlMessagesEx.setOnClickListener(v -> {
            ibMessages.performClick();
        });

        ibMessages.setOnClickListener(v -> {
            if (instrumentsListener != null) {
                instrumentsListener.onMessagesClicked(v);
            }
        });
    }

    public boolean isAisToggleChecked() {
        return aisToggle.isChecked();
    }



    /**
     * The count text is shown as given; no capping happens here, unlike the messages badge.
     */
    public void setFilterIndicator(final String count) {
        tvFilterCount.setText(count);
    }

    public ToggleButton getTrackToggle() {
        return trackToggle;
    }

    public ToggleButton getFilter() {
        return filter;
    }

    public ToggleButton getCurrentPositionToggle() {
        return currentPositionToggle;
    }

    /**
     * The regions panel takes the place of the center buttons; hideRegionsLayoutToolsView swaps
     * them back.
     */
    public void showRegionsLayoutToolsView() {
        centerToolViewLayout.setVisibility(View.GONE);
        regionsLayoutToolsView.setVisibility(View.VISIBLE);
    }

    public void hideRegionsLayoutToolsView() {
        centerToolViewLayout.setVisibility(View.VISIBLE);
        regionsLayoutToolsView.setVisibility(View.GONE);
    }

    /**
     * Each tap flips the cellular option, tells the listener the new value, and sends a
     * DOWNLOAD_CONDITION maps command whose via_cellular flag equals that value. For example, an
     * unchecked box becomes checked and via_cellular is sent as true.
     */
    @OnClick(R.id.regionsLayoutToolsView)
    void regionsLayoutToolsView(View view) {
        effects.onClick();

        cellularCheckBox.setChecked(!cellularCheckBox.isChecked());
        // instrumentsListener cannot be null here, since the setter rejects null and the field
        // starts with the base listener.
        instrumentsListener.onCellularNetworkDownloadClicked(cellularCheckBox.isChecked());

        Bundle data = new Bundle();
        data.putSerializable("command", MapsDownloadCommand.DOWNLOAD_CONDITION);
        data.putBoolean("via_cellular", cellularCheckBox.isChecked());

        CommonServiceClient.getInstance()
                .serviceRequest(ServiceRequest.Type.MAPS_COMMAND, data);
    }

    /**
     * Takes a string resource id, unlike the String overload below.
     */
    public void setTitle(int addNewPlaceString) {
        titleTextView.setText(addNewPlaceString);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * The flag and the icon change together so the settings button handler matches what is drawn.
     */
    public void showBackButton() {
        isBackArrowShown = true;
        settingsButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back));
    }

    public void hideBackButton() {
        isBackArrowShown = false;
        settingsButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_menu));

    }

    public void hidePrimaryButtonsGroup() {
        centerToolViewLayout.setVisibility(View.GONE);
    }

    public void showPrimaryButtonsGroup() {
        centerToolViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The group is hidden first because both update methods read its visibility. The messages
     * badge is hidden as well, and updateNotifications leaves it hidden for as long as the group
     * stays hidden.
     */
    public void hideBarMenuButtons() {
        barMenuButtons.setVisibility(View.GONE);
        rlMessagesBadge.setVisibility(View.GONE);

        updatePolyReportButton();
        updateKeeperButton();
    }

    public void showBarMenuButtons() {
        // Made visible before the updates so they can show the poly report and Boatguard buttons;
        // the method then asks the common service for the notification status.
        barMenuButtons.setVisibility(View.VISIBLE);

        updatePolyReportButton();
        updateKeeperButton();

        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NOTIFICATION_STATUS);
    }

    private void updatePolyReportButton() {
        // Shown only when the bar menu is visible and the account is ADMIN or CONTENTMAKER; a null
        // account type hides it.
        final int visibility = (barMenuButtons.getVisibility() == VISIBLE) &&
                ((this.accountType == AccountType.ADMIN) ||
                        (this.accountType == AccountType.CONTENTMAKER)) ? VISIBLE : GONE;

        // The visibility is computed now, but it is applied later through post on the view's UI
        // thread.
        polyReportModeToggle.post(() -> {
            polyReportModeToggle.setVisibility(visibility);
            rlPolyReportModeToggleEx.setVisibility(visibility);
        });
    }

    private void updateKeeperButton() {
        // All three conditions must hold: keeper enabled, bar menu visible, and an account type
        // that is neither NONE nor null. For example, keeper enabled with account NONE gives GONE.
        final int visibility = (keeperIsEnabled &&
                barMenuButtons.getVisibility() == VISIBLE) &&
                ((this.accountType != AccountType.NONE) &&
                        (this.accountType != null)) ? VISIBLE : GONE;

        rlBoatguardEx.post(() -> {
            rlBoatguardEx.setVisibility(visibility);
            ibBoatguard.setVisibility(visibility);
            // Every update hides and clears the Boatguard badge, whatever the computed visibility.
            rlBoatguardBadge.setVisibility(GONE);
            tvBoatguardBadge.setText(null);
        });
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Left and top padding follow the system window insets, right padding follows the stable
        // inset, and bottom padding stays 0.
        setPadding(insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getStableInsetRight(),
                0);

        insets.consumeSystemWindowInsets();

        return super.onApplyWindowInsets(insets);
    }

    /**
     * Both dependent buttons recompute from the new type, using the bar menu visibility and keeper
     * state as they are at this moment.
     */
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;

        updatePolyReportButton();
        updateKeeperButton();
    }

    public void updateNotifications(int count) {
        // Runs on the UI thread through post and does nothing while the bar menu is hidden,
        // leaving the badge as it was.
        tvMessagesBadge.post(() -> {
            if (barMenuButtons.getVisibility() != VISIBLE) {
                return;
            }

            if (count > 0) {
                // Counts above 9 show as 9+, so 12 gives "9+" and 3 gives "3".
                String newCree = (count > 9)?"9+":"" + count;
                tvMessagesBadge.setText(newCree);

                rlMessagesBadge.setVisibility(VISIBLE);
            } else {
                // Zero or a negative count hides the badge.
                rlMessagesBadge.setVisibility(GONE);
            }
        });
    }
}

/*
 * Side menu whose entries depend on sign-in state, account type and whether syslog is enabled; it
 * reports each tap as a MenuItem.Type to one listener. Construction injects dependencies through
 * the hosting MapActivity, inflates the map_sidebar layout and builds the list with
 * setAccountType(null). Each later setAccountType call rebuilds the list, the adapter and the
 * click handler from scratch.
 */
package me.veldabex.boatpilot.map.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.social.AuthenticatorActivity;

public class SideBarView extends FrameLayout {
    public interface OnMenuItemClickListener {
        void onMenuItemSelected(MenuItem.Type type);
    }
    private OnMenuItemClickListener callback;

    private ListView lvMenu;
    private MenuAdapter adapter;

    @Inject
    Configuration configuration;

    @Inject
    Effects effects;

    public SideBarView(Context context) {
        super(context);
        initView(context);
    }

    public SideBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The context must be a MapActivity, since injection goes through its activity component; any
     * other context fails the cast.
     */
    private void initView(final Context context) {
        ((MapActivity) context).getActivityComponent().inject(this);

        LayoutInflater.from(context).inflate(R.layout.map_sidebar, this,
                true);

        this.lvMenu = (ListView) findViewById(R.id.lvMenuItems);
        // A null account type adds neither admin nor content-maker entries, but the first entry
        // still follows the current sign-in state.
        setAccountType(null);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener callback) {
        this.callback = callback;
    }

    /**
     * Entries appear in the order they are added: account or login first, then the fixed entries,
     * the role and syslog extras, and quit last. Example: a signed-in ADMIN with syslog on gets 16
     * entries, while a signed-out user with syslog off and a null type gets 11.
     */
    public void setAccountType(final AccountType accountType) {
        final List<MenuItem> menuItems = new ArrayList<>();
        if (AuthenticatorActivity.isSignedIn()) {
            menuItems.add(new MenuItem(MenuItem.Type.ACCOUNT, R.string.menu_account,  R.drawable.nav_menu_account));
        } else {
            menuItems.add(new MenuItem(MenuItem.Type.LOGIN, R.string.menu_login,  R.drawable.nav_menu_login));
        }

        menuItems.add(new MenuItem(MenuItem.Type.FAVORITES, R.string.menu_favorites,  R.drawable.nav_menu_favorites));
        menuItems.add(new MenuItem(MenuItem.Type.SEARCH, R.string.menu_search, R.drawable.nav_menu_search));
        menuItems.add(new MenuItem(MenuItem.Type.ROUTES, R.string.menu_routes, R.drawable.nav_menu_routes));
        menuItems.add(new MenuItem(MenuItem.Type.MAPS, R.string.menu_maps,  R.drawable.nav_menu_map));
        menuItems.add(new MenuItem(MenuItem.Type.TRACKS, R.string.menu_tracks,  R.drawable.nav_menu_tracks));
        menuItems.add(new MenuItem(MenuItem.Type.MESSAGES, R.string.menu_messages,  R.drawable.nav_menu_messages));
        menuItems.add(new MenuItem(MenuItem.Type.SHARE, R.string.menu_share,  R.drawable.nav_menu_share));

        // POLYGON appears for both ADMIN and CONTENTMAKER, while ZOOM below is for ADMIN only.
        if (accountType == AccountType.ADMIN || accountType == AccountType.CONTENTMAKER) {
            menuItems.add(new MenuItem(MenuItem.Type.POLYGON, R.string.menu_polygon,  R.drawable.nav_menu_polygon));
        }

        menuItems.add(new MenuItem(MenuItem.Type.SETTINGS, R.string.menu_settings,  R.drawable.nav_menu_settings));
        menuItems.add(new MenuItem(MenuItem.Type.FAQ, R.string.menu_faq,  R.drawable.nav_menu_faq));

        // All three diagnostic entries share one icon.
        if (Syslog.isEnabled()) {
            menuItems.add(new MenuItem(MenuItem.Type.SYSLOG, R.string.menu_syslog, R.drawable.nav_syslog));
            menuItems.add(new MenuItem(MenuItem.Type.TRACKLOG, R.string.menu_tracklog, R.drawable.nav_syslog));
            menuItems.add(new MenuItem(MenuItem.Type.SHAREDB, R.string.menu_sharedb, R.drawable.nav_syslog));
        }

        if (accountType == AccountType.ADMIN) {
            menuItems.add(new MenuItem(MenuItem.Type.ZOOM, R.string.menu_zoom, R.drawable.nav_menu_map));
        }

        menuItems.add(new MenuItem(MenuItem.Type.QUIT, R.string.menu_quit,  R.drawable.ic_nav_menu_quit));

        // The same menuItems list backs the adapter and is captured by the click handler, so a
        // position maps straight to the tapped entry's type.
        this.adapter = new MenuAdapter(getContext(), menuItems);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener((parent, view, position, id) -> {
            // The click effect plays at once, but the listener runs later in a message posted to
            // this view, after tap handling returns; a listener must be set by then, because it is
            // called without a null check.
            effects.onClick();
            SideBarView.this.post(() -> callback.onMenuItemSelected(menuItems.get(position).type));
        });
    }
}

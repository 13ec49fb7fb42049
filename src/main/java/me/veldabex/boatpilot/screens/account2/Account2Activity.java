/*
 * Account screen that keeps one selected menu item and its screen in the content container.
 * Choosing another item clears the back stack and replaces the screen. Back, the toolbar arrow and
 * menu switches all pass through runIfCanExit, which asks before leaving a CanExitable screen that
 * refuses. The selected id survives recreation through the saved state.
 */
package me.veldabex.boatpilot.screens.account2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.menu.MenuAdapter;
import me.veldabex.boatpilot.screens.account2.menu.MenuItem;
import me.veldabex.boatpilot.screens.account2.menu.MenuItemsFactory;
import me.veldabex.boatpilot.screens.account2.points.PointsFragment;
import me.veldabex.boatpilot.screens.account2.pointsfaq.PointsFaqFragment;
import me.veldabex.boatpilot.screens.account2.profile.ProfileFragment;
import me.veldabex.boatpilot.screens.account2.shared.CanExitable;

/**
 * Account screen: the menu (profile, points, points FAQ) beside the selected screen. Screens opened
 * from a screen go on the back stack; leaving a CanExitable screen that refuses asks first.
 */
public class Account2Activity extends AppCompatActivity {
    private static final String SELECTED_ID_KEY = "selected_id";

    private final MenuAdapter mMenuAdapter = new MenuAdapter();
    /**
     * Profile is shown when there is no saved state.
     */
    private int mSelectedId = MenuItem.ID_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just set the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mMenuAdapter.setItemClickListener(this::onMenuItemClick);
        ((RecyclerView) findViewById(R.id.menu)).setAdapter(mMenuAdapter);

        // After recreation the fragment manager restores the shown screens itself.
        if (savedInstanceState != null) {
            mSelectedId = savedInstanceState.getInt(SELECTED_ID_KEY, mSelectedId);
            updateMenu();
        } else {
            selectMenuItem(mSelectedId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the menu highlight and title match the screen after recreation.
        outState.putInt(SELECTED_ID_KEY, mSelectedId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        // The up arrow acts as back, so it gets the same unsaved-changes check.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The check covers both popping a sub-screen and finishing the activity.
        runIfCanExit(super::onBackPressed);
    }

    /**
     * Shows a screen opened from the selected one (a prize, the FAQ); back returns to it.
     */
    public void showFragmentBySelectedMenuItem(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.account_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void onMenuItemClick(@NonNull MenuItem menuItem) {
        // Tapping the item that is already selected does nothing and asks nothing.
        if (menuItem.getId() != mSelectedId) {
            runIfCanExit(() -> selectMenuItem(menuItem.getId()));
        }
    }

    private void selectMenuItem(int id) {
        mSelectedId = id;
        FragmentManager fm = getSupportFragmentManager();
        // The whole back stack is emptied first, so sub-screens of the old item are dropped and
        // back from the new screen leaves the activity.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.account_content, createFragment(id)).commit();
        updateMenu();
    }

    private static Fragment createFragment(int id) {
        // Any id other than points or points FAQ falls back to the profile screen.
        switch (id) {
            case MenuItem.ID_POINTS:
                return new PointsFragment();
            case MenuItem.ID_POINTS_FAQ:
                return PointsFaqFragment.create(null);
            default:
                return new ProfileFragment();
        }
    }

    private void updateMenu() {
        List<MenuItem> items = new MenuItemsFactory(getResources()).createMenuItems(mSelectedId);
        mMenuAdapter.setItems(items);
        for (MenuItem item : items) {
            // The title comes from the item marked as selected; with none marked, the title stays
            // as it was.
            if (item.isSelected()) setTitle(item.getTitle());
        }
    }

    private void runIfCanExit(Runnable action) {
        // Only the screen currently in the container is asked. The cancel button just dismisses
        // the dialog without running the action.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.account_content);
        if (current instanceof CanExitable && !((CanExitable) current).isCanExit()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(R.string.account_unsaved_changes)
                    .setPositiveButton(R.string.discard, (dialog, which) -> action.run())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            action.run();
        }
    }
}

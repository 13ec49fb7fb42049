/*
 * Fragment for the favorites sidebar tab. It only inflates a fixed layout and supplies its
 * localized tab title through TitledFragment.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.TitledFragment;

public class FavoritesFragment extends Fragment implements TitledFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.menu_favorites);
    }

}

/*
 * Binds a fixed list of menu entries to a ListView, drawing each row from the side_menu_item
 * layout with a localized title and a left-side icon. The list passed in is kept by reference, and
 * it alone drives the count, item and id methods instead of the ArrayAdapter's own storage.
 */
package me.veldabex.boatpilot.map.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.veldabex.boatpilot.R;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
    private LayoutInflater inflater;
    private Context ctx;
    private List<MenuItem> objects;

    public MenuAdapter(final Context ctx, final List<MenuItem> menuItems) {
        super(ctx, R.layout.side_menu_item);
        this.ctx = ctx;
        this.objects = menuItems;
        this.inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, and only the title and icon are rewritten below,
        // so every field a row shows must be set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.side_menu_item, parent,
                    false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        MenuItem item = getMenuItem(position);
        final String title = this.ctx.getString(item.titleId);
        tvTitle.setText(title);
        // The icon goes to the left of the text at its intrinsic size; the zeros leave the other
        // three sides empty.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(item.drawableId, 0, 0, 0);
        return convertView;
    }

    MenuItem getMenuItem(int position) {
        return getItem(position);
    }
}

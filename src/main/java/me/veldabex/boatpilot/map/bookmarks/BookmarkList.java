/*
 * A RecyclerView subclass with no added behaviour. Its three pass-through constructors let it be
 * built in code or inflated from XML with attributes and a default style.
 */
package me.veldabex.boatpilot.map.bookmarks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BookmarkList
        extends RecyclerView{

    public BookmarkList(Context context) {
        super(context);
    }

    public BookmarkList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

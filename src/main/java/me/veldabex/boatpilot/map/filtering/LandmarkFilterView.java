/*
 * A LinearLayout whose three constructors each call init, which does nothing, so it adds no views
 * or behaviour beyond a plain LinearLayout.
 */
package me.veldabex.boatpilot.map.filtering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LandmarkFilterView extends LinearLayout {

    public LandmarkFilterView(Context context) {
        super(context);
        init(context);
    }

    public LandmarkFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LandmarkFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }
}

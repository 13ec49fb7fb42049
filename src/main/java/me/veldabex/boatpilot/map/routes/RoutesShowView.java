/*
 * Shows a bar of next, previous and edit buttons for routes and passes each tap to one optional
 * RoutesShowViewListener, after playing the shared click effect. The constructors that take
 * attributes inject the effects and inflate the child layout. onFinishInflate then binds the three
 * buttons, and onAttachedToWindow attaches the click handlers, so the buttons must be bound before
 * the view is attached.
 */
package me.veldabex.boatpilot.map.routes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.effects.Effects;

public class RoutesShowView extends LinearLayout {

    @BindView(R.id.nextButton)
    ImageButton next;
    @BindView(R.id.previousButton)
    ImageButton previous;
    @BindView(R.id.editButton)
    ImageButton edit;

    @Inject
    Effects effects;
    /**
     * Stays null until setListener is called; until then taps only play the effect.
     */
    private RoutesShowViewListener routesShowViewListener;

    public RoutesShowView(Context context) {
        super(context);
    }

    public RoutesShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoutesShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RoutesShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Injection must happen before onAttachedToWindow, because its handlers call effects.onClick
     * on every tap.
     */
    private void init() {
        Boatpilot.applicationComponent().inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.map_view_route, this);
    }

    public void setListener(RoutesShowViewListener routesShowViewListener) {
        this.routesShowViewListener = routesShowViewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the inflated children exist, so the id lookups for the three buttons can find
        // them.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        next.setOnClickListener(v -> {
            effects.onClick();
            if (routesShowViewListener != null) {
                routesShowViewListener.onNext();
            }
        });
        previous.setOnClickListener(v -> {
            effects.onClick();
            if (routesShowViewListener != null) {
                routesShowViewListener.onPrevious();
            }
        });
        edit.setOnClickListener(v -> {
            effects.onClick();
            if (routesShowViewListener != null) {
                routesShowViewListener.onEdit();
            }
        });
    }
}

/*
 * A compound view that inflates the map_edit_poly layout into itself and routes clicks on its five
 * editing buttons to one Listener by view id. ButterKnife binds the buttons in onFinishInflate,
 * and onAttachedToWindow gives every button the shared click handler. Each click first plays the
 * click effect and then calls the listener if one is set.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.effects.Effects;

public class PolyEditView extends LinearLayout {

    @BindView(R.id.next)
    ImageButton next;
    @BindView(R.id.previous)
    ImageButton previous;
    @BindView(R.id.add)
    ImageButton add;
    @BindView(R.id.remove)
    ImageButton remove;
    @BindView(R.id.save)
    ImageButton save;

    private Listener listener = null;

    Effects effects = Boatpilot.applicationComponent().effects();

    /**
     * An Exception thrown by the listener is caught and dropped, so it does not propagate out of
     * the click dispatch.
     */
    private final View.OnClickListener oclActions = view -> {

        effects.onClick();

        if (listener != null) {
            try {
                listener.onAction(view.getId());
            } catch (Exception e) {
            }
        }
    };

    public PolyEditView(Context context) {
        super(context);
        initView();
    }

    public PolyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PolyEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PolyEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children to this view, so the bound
        // buttons are its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.map_edit_poly, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        add.setOnClickListener(oclActions);
        next.setOnClickListener(oclActions);
        remove.setOnClickListener(oclActions);
        previous.setOnClickListener(oclActions);
        save.setOnClickListener(oclActions);
    }

    public interface Listener {
        /**
         * Receives the R.id of the clicked button, for example R.id.next or R.id.save.
         */
        void onAction(int actionViewId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showSendButton(boolean show) {
        // GONE takes the save button out of the layout so the other buttons can use its space;
        // INVISIBLE would leave a gap.
        save.setVisibility(show ? VISIBLE : GONE);
    }
}

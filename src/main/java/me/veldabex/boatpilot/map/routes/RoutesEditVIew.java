/*
 * A route editing panel with next, previous, add, remove and save buttons. Built with attributes,
 * it injects its Effects object and inflates the button layout into itself. ButterKnife binds the
 * buttons once inflation finishes. On attach, each button gets a click handler that plays the
 * click effect and then forwards to the listener, if one is set. The listener is the panel's only
 * outgoing channel, so with no listener a click just plays the effect.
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

/**
 * Панель редактирования маршрута
 */
public class RoutesEditVIew extends LinearLayout {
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

    @Inject
    Effects effects;

    private RoutesEditViewListener listener;

    public RoutesEditVIew(Context context) {
        super(context);
    }

    public RoutesEditVIew(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public RoutesEditVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        Boatpilot.applicationComponent().inject(this);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.map_creating_route, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding here, after inflation, lets onAttachedToWindow rely on the buttons being set;
        // ButterKnife throws if a required view is missing.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Handlers are set on each attach, replacing earlier ones, and they read listener only at
        // click time, so setListener may be called before or after attach.
        add.setOnClickListener(view -> {
            effects.onClick();

            if (listener != null)
                listener.onAdd();
        });

        next.setOnClickListener(view -> {
            effects.onClick();

            if (listener != null)
                listener.onNext();
        });

        remove.setOnClickListener(view -> {
            effects.onClick();

            if (listener != null)
                listener.onRemove();
        });

        previous.setOnClickListener(view -> {
            effects.onClick();

            if (listener != null)
                listener.onPrevious();
        });

        save.setOnClickListener(view -> {
            effects.onClick();

            if (listener != null)
                listener.onSave();
        });
    }

    public void setListener(RoutesEditViewListener listener) {
        this.listener = listener;
    }
}

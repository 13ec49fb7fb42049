/*
 * Groups two child map layers for AIS vessels and feeds both from the provider's vessel stream.
 * The constructor builds a bearing-line layer and a marker layer, routes marker taps to an
 * optional gesture listener, and subscribes at once. Each emitted list goes to the bearing layer
 * first and then to the marker layer, on an io scheduler thread. Stream errors go to
 * RxObserver::ignore, and detaching disposes the subscription.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.ais;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.providers.ais.AisProvider;
import me.veldabex.boatpilot.providers.ais.Vessel;

import org.oscim.layers.GroupLayer;
import org.oscim.map.Map;

public final class AisLayer extends GroupLayer {

    private final AisProvider mAisProvider;

    private final VesselBearingLayer mVesselBearingLayer;
    private final VesselLayer mVesselLayer;

    private AisLayerGestureListener mAisLayerGestureListener;

    /**
     * Volatile because the subscription is set while constructing and cleared in onDetach, which
     * may run on different threads.
     */
    private volatile Disposable mVesselsDisposable;

    public void setAisLayerGestureListener(AisLayerGestureListener aisLayerGestureListener) {
        this.mAisLayerGestureListener = aisLayerGestureListener;
    }

    public AisLayer(Context context, Map map, AisProvider aisProvider) {
        super(map);

        mAisProvider = aisProvider;

        mVesselBearingLayer = new VesselBearingLayer(map);
        layers.add(mVesselBearingLayer);

        mVesselLayer = new VesselLayer(context, map);
        mVesselLayer.setOnVesselClickListener(this::onVesselClick);
        layers.add(mVesselLayer);

        // Subscribing here means vessel lists can arrive before any gesture listener is set. Taps
        // in that window are dropped by the null check in onVesselClick.
        subscribeVessels();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unsubscribeVessels();
    }

    private void setVessels(List<Vessel> vessels) {
        mVesselBearingLayer.setVessels(vessels);
        mVesselLayer.setVessels(vessels);
    }

    private void onVesselClick(Vessel vessel) {
        // Reads the field once, so the null check and the call see the same listener even if it is
        // replaced meanwhile.
        AisLayerGestureListener listener = mAisLayerGestureListener;
        if (listener != null) {
            listener.onVesselClick(vessel);
        }
    }

    private void subscribeVessels() {
        mVesselsDisposable =
                mAisProvider.vessels()
                        .observeOn(Schedulers.io())
                        .subscribe(
                                this::setVessels,
                                RxObserver::ignore
                        );
    }

    private void unsubscribeVessels() {
        Disposable disposable = mVesselsDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        // Cleared after disposing, so a second detach finds null and does not dispose again.
        mVesselsDisposable = null;
    }

}

/*
 * Simulates vessel traffic: while subscribed, a 10 ms timer on the io scheduler rebuilds the list,
 * moving each vessel slightly and now and then adding or dropping one. The list sits in a static
 * relay shared by all instances, so new subscribers get the latest list, empty at first. Callbacks
 * handed to FlowableSubscriptionListener start and stop the timer.
 */
package me.veldabex.boatpilot.providers.ais;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.veldabex.boatpilot.core.helpers.rxjava.FlowableSubscriptionListener;

public final class FakeAisProvider implements AisProvider {

    /**
     * Replaced with a new list each tick, never edited in place.
     */
    private static final BehaviorRelay<List<Vessel>> mVessels = BehaviorRelay.createDefault(Collections.emptyList());

    private FlowableSubscriptionListener mSubscriptionListener;

    private Disposable mDisposable;

    private final Random mRandom;

    public FakeAisProvider() {
        mSubscriptionListener = new FlowableSubscriptionListener(this::onSubscribe, this::onUnsubscribe);
        mRandom = new Random();
    }

    @Override
    public Flowable<List<Vessel>> vessels() {
        return mVessels
                .toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener);
    }

    private void onSubscribe() {
        mDisposable = Observable.interval(10, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(o -> updateVessels());
    }

    private void onUnsubscribe() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void updateVessels() {
        final List<Vessel> vessels = mVessels.getValue();
        final List<Vessel> newVessels = new ArrayList<>(vessels.size());
        final int size = vessels.size();

        for (final Vessel vessel : vessels) {
            newVessels.add(mutateVessel(vessel));
        }

        // 0 and 1 add a vessel (2 in 30), 3 drops one (1 in 30), and every other value only moves
        // them.
        final int i = mRandom.nextInt(30);

        switch (i) {
            case 0:
            case 1:
                newVessels.add(createVessel());
                break;
            case 3:
                // size is the count before this tick and nothing was added on this path, so
                // nextInt(size) is a valid index; with size 5 it removes one of 0..4.
                if (size > 0) {
                    newVessels.remove(mRandom.nextInt(size));
                }
                break;
        }

        mVessels.accept(newVessels);
    }

    private long mVesselId;

    private Vessel createVessel() {
        // The first vessel is id 0, named "name 0", at 0,0; the counter belongs to each instance.
        final long id = mVesselId++;
        final String name = "name " + id;
        return new Vessel(id, 0, 0, 0, 0, 0, name);
    }

    private Vessel mutateVessel(Vessel vessel) {
        final long id = vessel.getId();

        // nextDouble is in [0, 1), so % 0.3 gives a step under 0.3, e.g. 0.75 gives 0.15, then a
        // random sign.
        final double x = mRandom.nextDouble() % 0.3 * (mRandom.nextBoolean() ? 1 : -1);
        final double longitude = Math.max(-180, Math.min(vessel.getLongitude() + x, 180));

        final double y = mRandom.nextDouble() % 0.3 * (mRandom.nextBoolean() ? 1 : -1);
        final double latitude = Math.max(-85.05112877980659, Math.min(vessel.getLatitude() + y, 85.05112877980659));

        final double cog = mRandom.nextInt(2);
        final double sog = mRandom.nextInt(2);

        // nextDouble is below 1, so % 360 leaves it unchanged and the turn is under one degree;
        // adding 360 keeps a heading in [0, 360) from going negative, e.g. 0.2 - 0.5 gives 359.7.
        final double h = mRandom.nextDouble() % 360 * (mRandom.nextBoolean() ? 1 : -1);
        final double heading = (vessel.getHeading() + 360 + h) % 360;

        final String name = vessel.getName();

        return new Vessel(id, longitude, latitude, cog, sog, heading, name);
    }

}

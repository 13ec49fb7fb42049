/*
 * Binds AisProvider to FakeAisProvider, with one instance per component because of @Singleton.
 */
package me.veldabex.boatpilot.providers.ais;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AisModule {

    /**
     * BoatgodAisProvider gives no vessel stream yet (null), which the AIS layer cannot subscribe
     * to; FakeAisProvider emits moving vessels.
     */
    @Provides
    @Singleton
    AisProvider aisProvider() {
        return new FakeAisProvider();
    }
}

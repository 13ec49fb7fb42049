/*
 * Fills the two injected fields of a SideBarView from Dagger providers. injectMembers asks each
 * provider once per call, configuration first and then effects, while the static inject methods
 * let a component assign values it already holds.
 */
package me.veldabex.boatpilot.map.sidebar;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.effects.Effects;

@SuppressWarnings("unchecked")
public final class SideBarView_MembersInjector implements MembersInjector<SideBarView> {

    private final Provider<Configuration> configurationProvider;

    private final Provider<Effects> effectsProvider;

    public SideBarView_MembersInjector(
            Provider<Configuration> configurationProvider,
            Provider<Effects> effectsProvider) {
        this.configurationProvider = configurationProvider;
        this.effectsProvider = effectsProvider;
    }

    public static MembersInjector<SideBarView> create(
            Provider<Configuration> configurationProvider,
            Provider<Effects> effectsProvider) {
        return new SideBarView_MembersInjector(configurationProvider, effectsProvider);
    }

    /**
     * The static methods write the fields directly, which works only because those fields are
     * package-private in SideBarView and this class shares its package.
     */
    @Override
    public void injectMembers(SideBarView instance) {
        injectConfiguration(instance, configurationProvider.get());
        injectEffects(instance, effectsProvider.get());
    }

    public static void injectConfiguration(SideBarView instance, Configuration configuration) {
        instance.configuration = configuration;
    }

    public static void injectEffects(SideBarView instance, Effects effects) {
        instance.effects = effects;
    }
}

/*
 * Implemented by objects that can hand out the current ActivityComponent.
 */
package me.veldabex.boatpilot.di;

public interface ActivityComponentSupplier {
    ActivityComponent getActivityComponent();
}

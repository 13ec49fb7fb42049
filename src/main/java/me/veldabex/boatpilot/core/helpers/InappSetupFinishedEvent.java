package me.veldabex.boatpilot.core.helpers;

/**
 * Sent as soon as the inapp setup finished
 */

public class InappSetupFinishedEvent {
}

/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package me.veldabex.boatpilot.screens.keeper_settings3;

public class KeeperConfigurationException extends Exception {
	public KeeperConfigurationException(String message) { super(message); }
}

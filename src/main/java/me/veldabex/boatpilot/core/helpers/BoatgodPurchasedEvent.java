/*
 * Marker event with no data; receiving an instance of this type is the whole signal.
 */
package me.veldabex.boatpilot.core.helpers;

public class BoatgodPurchasedEvent {

	public BoatgodPurchasedEvent() {
		super();
	}

}

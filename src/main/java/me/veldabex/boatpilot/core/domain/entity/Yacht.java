/*
 * Mutable boat description; type holds a BoatType name as a string, UNKNOWN's unless set.
 */
package me.veldabex.boatpilot.core.domain.entity;

import me.veldabex.boatpilot.profile.BoatType;

public class Yacht {
	public String title;
	public String brand;
	public String countryCode;
	public float length;
	public float width;
	public float draft;
	public String type = BoatType.UNKNOWN.toString();
}

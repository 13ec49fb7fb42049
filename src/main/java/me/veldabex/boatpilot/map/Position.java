/*
 * Serializable holder of a latitude, a longitude and a byte zoom level.
 */
package me.veldabex.boatpilot.map;

import java.io.Serializable;

public class Position implements Serializable {

	double lat;
	double lon;
	byte zoom;


}

/*
 * Declares an empty public class with no fields or methods of its own.
 */
package me.veldabex.boatpilot.tracker2.controls;

public class TrackList {}

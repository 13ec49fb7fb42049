/*
 * Declares an empty class with no fields or methods of its own.
 */
package me.veldabex.boatpilot.core.helpers;

public class LogoutEvent {
}

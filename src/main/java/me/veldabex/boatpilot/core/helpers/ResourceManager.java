/*
 * Declares lookups of a string and of an integer by resource id.
 */
package me.veldabex.boatpilot.core.helpers;

public interface ResourceManager {

    String getString(int resId);

    int getInteger(int resId);

}

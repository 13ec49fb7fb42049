package me.veldabex.boatpilot.screens.account2.shared;

/**
 * A screen that may refuse to be left, e.g. while it holds unsaved changes.
 */
public interface CanExitable {
    boolean isCanExit();
}

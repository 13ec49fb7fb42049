package me.veldabex.boatpilot.screens.landmark.editor.events;

/**
 * Posted when landmark editing ends.
 */
public final class FinishEditLandmarkEvent {
}

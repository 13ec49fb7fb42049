/*
 * Base class for turning a sensor value and its id into display text. It keeps the pgn it was
 * built for so subclasses can use it.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.misc;

public abstract class SensorParameterFormatter {
    public SensorParameterFormatter(int pgn) {
        this.pgn = pgn;
    }

    protected final int pgn;
    public abstract String format(int id, float value);
}

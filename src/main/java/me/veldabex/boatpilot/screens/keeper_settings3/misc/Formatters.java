/*
 * byPgn returns, for any pgn, a formatter that prints the value as a whole number in the default
 * locale.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.misc;

import java.util.Locale;

public class Formatters {
    public static final SensorParameterFormatter byPgn(int pgn) {
        return generalFormatter(pgn);
    }

    private static SensorParameterFormatter generalFormatter(int pgn) {
        return new SensorParameterFormatter(pgn) {
            @Override
            public String format(int id, float value) {
                // The cast truncates toward zero, so 3.9 prints as 3 and -2.7 prints as -2. The id
                // is not used.
                return String.format(Locale.getDefault(), "%d", (int)value);
            }
        };
    }
}

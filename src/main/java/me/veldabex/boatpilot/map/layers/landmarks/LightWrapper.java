/*
 * Pairs a parsed light with one of four colour values and maps those values to drawing colours and
 * one-letter codes.
 */
package me.veldabex.boatpilot.map.layers.landmarks;

import android.graphics.Color;

import me.veldabex.boatpilot.core.domain.json.Light;

public class LightWrapper {
    private Light light;
    private Colors color;

    public static int getColorRGBA(Colors clr) {
        // NOT_PROVIDED maps to fully transparent, so its arc is invisible. A null colour matches
        // no branch and throws.
        if (clr == Colors.NOT_PROVIDED) {
            return Color.argb(0, 0, 0, 0);
        } else if (clr == Colors.RED) {
            return Color.argb(255, 255, 97, 97);
        } else if (clr == Colors.GREEN) {
            return Color.argb(255, 46, 224, 58);
        } else if (clr == Colors.WHITE) {
            // WHITE is drawn in a yellow tone (236, 222, 2) rather than pure white.
            return Color.argb(255, 236, 222, 2);
        } else {
            throw new RuntimeException("Provided color is incorrect.");
        }
    }

    public static String getColorText(Colors clr) {
        // NOT_PROVIDED and null have no letter and throw.
        if (clr == Colors.GREEN) {
            return "G";
        } else if (clr == Colors.RED) {
            return "R";
        } else if (clr == Colors.WHITE) {
            return "W";
        } else {
            throw new RuntimeException("Unknown color has been provided.");
        }
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Colors getColor() {
        return color;
    }

    public void setColor(Colors color) {
        this.color = color;
    }

    public enum Colors {
        NOT_PROVIDED,
        RED,
        GREEN,
        WHITE;
    }
}

/*
 * Turns each raw light into a LightWrapper, keeping input order with exactly one wrapper per
 * light. Each wrapper's colour is chosen from the light's colour text.
 */
package me.veldabex.boatpilot.map.layers.landmarks;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.core.domain.json.Light;

public class LightsParser {

    public static List<LightWrapper> toLights(List<Light> data) {
        // data must not be null; an empty list gives an empty result.
        List<LightWrapper> list = new ArrayList<>();

        for (Light x : data) {
            LightWrapper lightWrapper = new LightWrapper();

            LightWrapper.Colors color = LightWrapper.Colors.NOT_PROVIDED;

            String clr = x.getColour() != null ? x.getColour().trim() : "";

            if (!clr.isEmpty()) {
                // Matching is exact and case-sensitive after trimming: " red " becomes RED, but
                // "Red" or any other text stays NOT_PROVIDED.
                switch (clr) {
                    case "red":
                        color = LightWrapper.Colors.RED;
                        break;
                    case "green":
                        color = LightWrapper.Colors.GREEN;
                        break;
                    case "white":
                        color = LightWrapper.Colors.WHITE;
                        break;
                }
            }

            lightWrapper.setLight(x);
            lightWrapper.setColor(color);
            list.add(lightWrapper);
        }

        return list;
    }
}

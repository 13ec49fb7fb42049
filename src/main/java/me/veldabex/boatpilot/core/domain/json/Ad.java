/*
 * JSON-mapped ad flags; isEnabled is true when any of ad, vip, lead or radar is set, whatever the
 * two display flags say.
 */
package me.veldabex.boatpilot.core.domain.json;

public class Ad {
    public boolean ad;
    public boolean lead;
    public boolean radar;
    public boolean show_as_highlighted;
    public boolean show_as_popup;
    public boolean vip;

    public boolean isEnabled() {
        return ad || vip || lead || radar;
    }
}

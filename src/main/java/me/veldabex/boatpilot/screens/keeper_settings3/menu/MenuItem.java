/*
 * Holds one device ip for the menu list and tags each instance with an id from a counter shared by
 * all instances.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.menu;

import java.util.concurrent.atomic.AtomicLong;

public class MenuItem {
    public final String ip;
    public final long id;

    @Override
    public String toString() {
        return "MenuItem(ip=" + this.ip + ", id=" + this.id + ")";
    }

    public MenuItem(String ip) {
        this.ip = ip;
        // The counter starts at 1 and is incremented before it is read, so the first item gets id
        // 2.
        id = _id.incrementAndGet();
    }

    private static AtomicLong _id = new AtomicLong(1);
}

/*
 * Row kinds, mapped to and from ints by declaration order.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

enum ItemType {
    HEADER,
    MAIN_BLOCK,
    SERVICES,
    CONTACT,
    DESCRIPTION,
    FOOTER,
    PHOTO;

    public int toInt() {
        return ordinal();
    }

    public static ItemType fromInt(int value) {
        // An int outside 0..6 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}

/*
 * Row kinds; the int form is the ordinal, so FAQ_ENTRY is 0 and HEADER is 1.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

enum ItemType {
    FAQ_ENTRY,
    HEADER;

    public int toInt() {
        return ordinal();
    }

    public static ItemType fromInt(final int type) {
        return ItemType.values()[type];
    }
}

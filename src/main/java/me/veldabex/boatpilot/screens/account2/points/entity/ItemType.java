/*
 * fromInt(toInt()) returns the same constant, so reordering or inserting constants renumbers the
 * view types, and any int outside 0 to 7 makes fromInt throw ArrayIndexOutOfBoundsException.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

/**
 * The ordinal doubles as the RecyclerView view type.
 */
public enum ItemType {
    HEADER,
    TRANSACTION,
    PRIZE,
    FAQ_QUESTION,
    USER_POINTS,
    TRANSACTIONS_BLOCK,
    POINT_AND_FAQ,
    FAQ_BUTTON;

    public int toInt() {
        return ordinal();
    }

    public static ItemType fromInt(int type) {
        return ItemType.values()[type];
    }
}

/*
 * Returns a fresh random UUID in its 36-character hyphenated text form on each call.
 */
package me.veldabex.boatpilot.core.domain.util;

import java.util.UUID;

public final class IdGenerator {
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Builds log tags by putting a fixed prefix before a name and cutting long names so the whole tag
 * stays under 64 characters.
 */
package me.veldabex.boatpilot.core.helpers;

public class LogHelper {

    private static final String LOG_PREFIX = "boatilot_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 64;

    public static String makeLogTag(String str) {

        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            // The prefix is 9 characters, so names over 55 characters are cut to 54, which gives a
            // 63-character tag.
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    @SuppressWarnings("rawtypes")
    public static String makeLogTag(Class cls) {

        return makeLogTag(cls.getSimpleName());
    }
}

/*
 * Constants shared by the user data code: configuration key names, the file names that
 * UserDataTools resolves inside its userdata directory, and refresh intervals in milliseconds.
 */
package me.veldabex.boatpilot.userdata;

public class UserDataRepositoryConsts {
    public static final String CFG_PROFILE_ROOT = "UserDataRepository";
    public static final String CFG_PROFILE_PHOTO_ETAG = "UserDataRepository.ProfilePhotoETag";
    public static final String PROFILE_FILE = "profile.json";
    public static final String PROFILE_PHOTO_FILE = "profile_photo.jpg";
    public static final String PROFILE_RESULT_FILE = "profile_result.json";
    public static final String REWARDS_FILE = "rewards.json";
    public static final String PRIZES_FILE = "prizes.json";
    public static final String TRANSACTIONS_FILE = "transactions.json";
    public static final String FAQ_FILE = "faq.json";

    /**
     * 60 * 60000 ms = 3,600,000 ms, which is one hour.
     */
    public static final long PROFILE_UPDATE_INTERVAL = 60 * 60000;
    public static final long REWARDS_UPDATE_INTERVAL = 60 * 60000;
    /**
     * 4 * 60 * 60000 = 14,400,000 ms, which is four hours.
     */
    public static final long COMMON_UPDATE_INTERVAL = 4 * 60 * 60000;
    /**
     * 24 * 60 * 60000 = 86,400,000 ms, which is one day.
     */
    public static final long FAQ_UPDATE_INTERVAL = 24 * 60 * 60000;
}

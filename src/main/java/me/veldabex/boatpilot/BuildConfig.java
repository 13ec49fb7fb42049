package me.veldabex.boatpilot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "me.veldabex.boatpilot.eu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final String GIT_COMMIT_HASH = "d8ee2358";
  public static final String GIT_CURRENT_BRANCH = "master";
  public static final String SEARCH_INDEX_VERSION = "2020-11-15-20-33";
  public static final String BUILD_NAME = "1439 / prod / d8ee2358";
  public static final String REMOTE_VERSION = "1439";
  public static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";
  public static final String buildDate = "2021-06-11 19:35";
  public static final int VERSION_CODE = 1439;
  public static final String VERSION_NAME = "1.1439prod";

  public static final boolean BOATGOD_FOR_EVERYBODY = Boolean.parseBoolean("true");
  public static final String DEFAULT_BOATGOD_HOST = "nav-socket.example";
  public static final int DEFAULT_BOATGOD_PORT = Integer.parseInt("1456");

  public static final String DEBUG_BOATGOD_SOCKET_HOST = "203.0.113.10";
  public static final int DEBUG_BOATGOD_SOCKET_PORT = Integer.parseInt("1456");
  public static final String DEBUG_BOATGOD_API_HOST = "http://203.0.113.10:8090";

  public static final String API_URL = "https://www.nav-portal.example";
  public static final String WEB_CLIENT_ID = "WEB_CLIENT_ID_PLACEHOLDER";
  public static final boolean DEBUG_HUD_PANEL = Boolean.parseBoolean("" + DEBUG);
}

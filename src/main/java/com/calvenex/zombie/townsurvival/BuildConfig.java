package com.calvenex.zombie.townsurvival;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.calvenex.zombie.townsurvival";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1621;

  public static final String VERSION_NAME = "1.18.0";
}

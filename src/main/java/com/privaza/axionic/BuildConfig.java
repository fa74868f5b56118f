package com.privaza.axionic;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privaza.axionic";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 238;
  public static final String VERSION_NAME = "3.0.1";

}

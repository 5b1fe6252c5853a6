package com.zenmeren.iproma;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iproma.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2.0.1";
  public static final String appcenterkey = "YOUR_APPCENTER_KEY";
  public static final String environment = "PROD";
}

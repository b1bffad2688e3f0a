package com.obvibex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvibex.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 227;
  public static final String VERSION_NAME = "2.4.0";
  public static final String languages = "en,fa";
}

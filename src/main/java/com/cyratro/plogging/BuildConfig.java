package com.cyratro.plogging;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyratro.plogging";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = Integer.parseInt("26");
  public static final String VERSION_NAME = "2.3.13";
  // Fields from build type: release
  public static final Boolean DEBUG_MODE = false;
}

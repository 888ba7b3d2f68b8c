package com.dortarix.shutdown;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortarix.shutdown";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nx6";
  public static final int VERSION_CODE = 1070099;
  public static final String VERSION_NAME = "1.7.0";
}

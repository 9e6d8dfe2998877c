package com.brasadex.elliscar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brasadex.heineken";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "heineken";
  public static final int VERSION_CODE = 193;
  public static final String VERSION_NAME = "1.9.3";
}

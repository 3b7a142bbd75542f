package com.garlano.magmanager.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.multitema.google.openline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "openline";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.4";
}

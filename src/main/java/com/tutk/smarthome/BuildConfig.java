package com.tutk.smarthome;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mitac.smarthome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mioMiWIT";
  public static final int VERSION_CODE = 2017022402;
  public static final String VERSION_NAME = "0.0.0.58";
}

package com.prinodor.freemusic.mp3downloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinodor.freemusic.awesomemusic";
  public static final String FLAVOR = "boxr";
  public static final int VERSION_CODE = 23112200;
  public static final String VERSION_NAME = "1.3.4.0";
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
}

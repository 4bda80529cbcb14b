package net.belrilor.meteireann;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.belrilor.meteireann";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.4.40";
  public static final int VERSION_CODE = 20440;
}

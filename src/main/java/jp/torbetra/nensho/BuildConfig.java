package jp.torbetra.nensho;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.torbetra.nensho";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jp_flavor";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "5.2.0";
}

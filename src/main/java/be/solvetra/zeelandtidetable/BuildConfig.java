package be.solvetra.zeelandtidetable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "be.solvetra.zeelandtidetable";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.0.2022";
  public static final int VERSION_CODE = 317;
}

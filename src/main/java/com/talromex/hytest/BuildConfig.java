package com.talromex.hytest;

/**
 * Provides application constants.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talromex.hytest.cn.hy.huna";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn_quick_huna_hy";
  public static final int VERSION_CODE = 2101;
  public static final String VERSION_NAME = "2.1.1";
  public static final String PROJECT_ID = "cn_quick_huna_hy";
}

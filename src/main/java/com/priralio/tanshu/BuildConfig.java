package com.priralio.tanshu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chuangao.shouji";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "new_tanshu";
  public static final int VERSION_CODE = 2006;
  public static final String VERSION_NAME = "2.0.0.6";
  public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
  public static final String UMENG_PUSHSECRET = "YOUR_UMENG_PUSHSECRET";
}

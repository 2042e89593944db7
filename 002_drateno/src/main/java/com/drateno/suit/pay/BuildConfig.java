package com.drateno.suit.pay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1.3.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.drateno.suit.pay";
}

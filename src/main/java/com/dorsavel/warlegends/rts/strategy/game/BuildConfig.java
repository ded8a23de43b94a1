package com.dorsavel.warlegends.rts.strategy.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorsavel.warlegends.rts.strategy.game";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13002;
  public static final String VERSION_NAME = "5.8.28";
}

package com.dorsavel.fort.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static int notification_background = 0x7f060075;

    public static int notification_background12 = 0x7f060076;

    public static int notification_icon = 0x7f06007d;

    public static int notify_icon_big = 0x7f060082;

    public static int notify_icon_small = 0x7f060083;

    private drawable() {}
  }
}

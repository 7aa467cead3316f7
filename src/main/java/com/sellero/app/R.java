package com.sellero.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f020004;

    public static int colorPrimaryDark = 0x7f020005;

    public static int iconBackground = 0x7f020006;

    public static int splashscreen_background = 0x7f020009;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f040007;

    public static int ic_x_logo = 0x7f040008;

    public static int splashscreen_logo = 0x7f040016;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_foreground = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090001;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f0a0000;
  }
}

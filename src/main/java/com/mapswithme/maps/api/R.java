package com.mapswithme.maps.api;

public final class R {
  public static final class drawable {
    public static final int background_pattern=0x7f02003c;
    public static final int btn_back_gray=0x7f02003d;
    public static final int btn_back_gray_active=0x7f02003e;
    public static final int btn_back_green=0x7f02003f;
    public static final int btn_back_green_active=0x7f020040;
    public static final int btn_gray_selector=0x7f020041;
    public static final int btn_green_selector=0x7f020042;
    public static final int gray=0x7f020070;
    public static final int green=0x7f020071;
    public static final int overflow=0x7f0200bc;
    public static final int pattern=0x7f0200bd;
    public static final int shadow=0x7f0200c6;
  }
  public static final class id {
    public static final int btn_pro=0x7f0f00cc;
  }
  public static final class layout {
    public static final int dlg_install_mwm=0x7f030027;
  }
  public static final class string {
    public static final int down_pro=0x7f080169;
    public static final int mwm_should_be_installed=0x7f080176;
    public static final int url_pro=0x7f08018a;
  }
  public static final class style {
    public static final int promoButton=0x7f0a0142;
  }
}

package com.talviria.obxso.gp.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int icon=0x7f080193;

    private drawable() {}
  }

  public static final class string {
    public static final int warrior_ad_id=0x7f1201e4;

    public static final int wechat_app_id=0x7f1201ee;

    private string() {}
  }
}

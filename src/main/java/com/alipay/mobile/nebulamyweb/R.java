package com.alipay.mobile.nebulamyweb;

public final class R {

  public static final class attr {
    public static final int randomkeys = 0x7f040379;
    public static final int xml = 0x7f0404ab;

    private attr() {
    }
  }

  public static final class color {
    public static final int UIControlStateHighlighted = 0x7f060044;
    public static final int black = 0x7f060080;
    public static final int gray = 0x7f06010e;

    private color() {
    }
  }

  public static final class drawable {
    public static final int ic_myweb_ime_delete = 0x7f080253;
    public static final int myweb_btn_keyboard_key = 0x7f080487;
    public static final int myweb_iconfont_enter = 0x7f080488;

    private drawable() {
    }
  }

  public static final class id {
    public static final int keyboard_layout = 0x7f090439;
    public static final int keyboard_view = 0x7f09043a;

    private id() {
    }
  }

  public static final class layout {
    public static final int mp_myweb_nebulauc_h5_keyboard = 0x7f0c01f2;

    private layout() {
    }
  }

  public static final class raw {
    public static final int mytinydemo = 0x7f100006;
    public static final int myworkerjs = 0x7f100007;

    private raw() {
    }
  }

  public static final class string {
    public static final int slm_uc_warning = 0x7f11052a;

    private string() {
    }
  }

  public static final class styleable {
    public static final int keyboard_randomkeys = 0;
    public static final int keyboard_xml = 1;
    public static final int[] keyboard = {0x7f040379, 0x7f0404ab};

    private styleable() {
    }
  }

  public static final class xml {
    public static final int h5_myweb_input_num = 0x7f140009;

    private xml() {
    }
  }

}

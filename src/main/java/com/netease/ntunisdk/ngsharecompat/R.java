package com.netease.ntunisdk.ngsharecompat;

public final class R {
  public static final class xml {
    public static final int sharecompat_file_paths = 2131755027;
  }
  public static final class style {
    public static final int NeteaseUniSDK = 2131624702;
    public static final int NeteaseUniSDK_AlertDialog = 2131624715;
    public static final int NeteaseUniSDK_AntiAddiction = 2131624703;
    public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131624704;
    public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131624705;
    public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131624706;
    public static final int NeteaseUniSDK_FontTheme = 2131624707;
    public static final int NeteaseUniSDK_FontTheme_H15 = 2131624708;
    public static final int NeteaseUniSDK_FontTheme_H16 = 2131624709;
    public static final int NeteaseUniSDK_Shadow = 2131624710;
    public static final int NeteaseUniSDK_Shadow_02 = 2131624711;
    public static final int NeteaseUniSDK_Window = 2131624712;
    public static final int NeteaseUniSDK_Window_02 = 2131624713;
    public static final int NeteaseUniSDK_Window_02_Dialog = 2131624714;
    public static final int unisdk_webview_dialog = 2131624313;
  }
  public static final class string {
    public static final int unisdk_alert_dialog_info = 2131558600;
    public static final int unisdk_alert_dialog_positive = 2131558601;
    public static final int unisdk_alert_dialog_tips = 2131558602;
    public static final int unishare_compat_float_again_to_back = 2131559066;
    public static final int unishare_compat_float_agree = 2131559067;
    public static final int unishare_compat_float_message = 2131559068;
    public static final int unishare_compat_float_reject = 2131559069;
    public static final int unishare_compat_noapp_btn_download = 2131559070;
    public static final int unishare_compat_noapp_message = 2131559071;
    public static final int unishare_compat_noapp_title = 2131559072;
  }
  public static final class layout {
    public static final int unisdk_alert_dialog_view = 2131492926;
    public static final int unisdk_webview_progressdialog = 2131492928;
  }
  public static final class id {
    public static final int progressBar1 = 2131296407;
    public static final int unisdk__alert_btn_divider = 2131296509;
    public static final int unisdk__alert_dialog_footer = 2131296510;
    public static final int unisdk__alert_dialog_selector = 2131296511;
    public static final int unisdk__alert_message = 2131296512;
    public static final int unisdk__alert_negative = 2131296513;
    public static final int unisdk__alert_positive = 2131296514;
    public static final int unisdk__alert_title = 2131296515;
  }
  public static final class drawable {
    public static final int unisdk_alert_dialog__img_bg = 2131230868;
    public static final int unisdk_alert_dialog__negative_btn = 2131230869;
    public static final int unisdk_alert_dialog__negative_btn_normal = 2131230870;
    public static final int unisdk_alert_dialog__negative_btn_pressed = 2131230871;
    public static final int unisdk_alert_dialog__positive_btn = 2131230872;
    public static final int unisdk_alert_dialog__positive_btn_normal = 2131230873;
    public static final int unisdk_alert_dialog__positive_btn_pressed = 2131230874;
    public static final int unisdk_webview_close = 2131230875;
    public static final int unishare_compat_floating_circle = 2131231468;
  }
  public static final class dimen {
    public static final int unisdk__anti_addiction_dialog_width = 2131165305;
    public static final int unisdk__anti_addiction_font_13 = 2131165306;
    public static final int unisdk__anti_addiction_font_15 = 2131165307;
    public static final int unisdk__btn_02_height = 2131165308;
    public static final int unisdk__btn_02_width = 2131165309;
    public static final int unisdk__dialog_content_max_height = 2131165310;
    public static final int unisdk__font_h15 = 2131165311;
    public static final int unisdk__font_h16 = 2131165312;
    public static final int unisdk__shadow_btn_02_landscape_height = 2131165313;
    public static final int unisdk__space_10 = 2131165314;
    public static final int unisdk__space_15 = 2131165315;
    public static final int unisdk__space_20 = 2131165316;
    public static final int unisdk__space_5 = 2131165317;
    public static final int unisdk__space_53 = 2131165318;
    public static final int unisdk__space_6 = 2131165319;
    public static final int unisdk__space_9 = 2131165320;
    public static final int unisdk__window_inner_02_height = 2131165321;
    public static final int unisdk__window_inner_02_width = 2131165322;
  }
  public static final class color {
    public static final int unisdk__anti_addiction_font_13 = 2131099741;
    public static final int unisdk__anti_addiction_font_15 = 2131099742;
    public static final int unisdk__font_h15 = 2131099743;
    public static final int unisdk__font_h15_pressed = 2131099744;
    public static final int unisdk__font_h16 = 2131099745;
    public static final int unisdk__transparent = 2131099746;
    public static final int unisdk_alert_dialog__selector_font_h15 = 2131099747;
  }
  public static final class bool {
    public static final int unisdk__config_landscape = 2131034116;
    public static final int unisdk_common_isTablet = 2131034117;
  }
}

package com.example.ntuserprotocol;

public final class R {

    public static final class id {
        public static final int progressBar1 = 0x7f090097;
        public static final int unisdk__alert_btn_divider = 0x7f0900fd;
        public static final int unisdk__alert_dialog_footer = 0x7f0900fe;
        public static final int unisdk__alert_dialog_selector = 0x7f0900ff;
        public static final int unisdk__alert_message = 0x7f090100;
        public static final int unisdk__alert_negative = 0x7f090101;
        public static final int unisdk__alert_positive = 0x7f090102;
        public static final int unisdk__alert_title = 0x7f090103;
        public static final int protocol_agree_tv = 0x7f09030b;
        public static final int protocol_center_layout = 0x7f09030c;
        public static final int uni_p_accept_btn = 0x7f09030d;
        public static final int uni_p_accept_ll = 0x7f09030e;
        public static final int uni_p_botttom_layout = 0x7f09030f;
        public static final int uni_p_confirm_btn = 0x7f090310;
        public static final int uni_p_confirm_ll = 0x7f090311;
        public static final int uni_p_left_btn = 0x7f090312;
        public static final int uni_p_logo_iv = 0x7f090313;
        public static final int uni_p_page_tv = 0x7f090314;
        public static final int uni_p_reject_btn = 0x7f090315;
        public static final int uni_p_reject_ll = 0x7f090316;
        public static final int uni_p_right_btn = 0x7f090317;
        public static final int uni_p_title_line = 0x7f090318;
        public static final int uni_p_title_tv = 0x7f090319;
        public static final int uni_p_top_layout = 0x7f09031a;
        public static final int uni_p_tv = 0x7f09031b;
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 0x7f0c003e;
        public static final int unisdk_webview_progressdialog = 0x7f0c0040;
        public static final int uni_p_view = 0x7f0c00fa;
    }

    public static final class string {
        public static final int app_name = 0x7f0d0021;
        public static final int unisdk_alert_dialog_info = 0x7f0d00c8;
        public static final int unisdk_alert_dialog_positive = 0x7f0d00c9;
        public static final int unisdk_alert_dialog_tips = 0x7f0d00ca;
        public static final int unisdk_protocol_accept = 0x7f0d02a2;
        public static final int unisdk_protocol_confirm = 0x7f0d02a3;
        public static final int unisdk_protocol_reject = 0x7f0d02a4;
        public static final int unisdk_protocol_reject_confirm_back = 0x7f0d02a5;
        public static final int unisdk_protocol_reject_confirm_msg = 0x7f0d02a6;
        public static final int unisdk_protocol_reject_confirm_ok = 0x7f0d02a7;
        public static final int unisdk_protocol_title = 0x7f0d02a8;
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 0x7f080094;
        public static final int unisdk_alert_dialog__negative_btn = 0x7f080095;
        public static final int unisdk_alert_dialog__negative_btn_normal = 0x7f080096;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 0x7f080097;
        public static final int unisdk_alert_dialog__positive_btn = 0x7f080098;
        public static final int unisdk_alert_dialog__positive_btn_normal = 0x7f080099;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 0x7f08009a;
        public static final int unisdk_protocol_green_btn_selector = 0x7f0802ed;
        public static final int unisdk_protocol_left = 0x7f0802ef;
        public static final int unisdk_protocol_left_white = 0x7f0802f0;
        public static final int unisdk_protocol_line = 0x7f0802f1;
        public static final int unisdk_protocol_logo = 0x7f0802f2;
        public static final int unisdk_protocol_logo_envoy = 0x7f0802f3;
        public static final int unisdk_protocol_logo_long = 0x7f0802f4;
        public static final int unisdk_protocol_red_btn_selector = 0x7f0802ee;
        public static final int unisdk_protocol_right = 0x7f0802f5;
        public static final int unisdk_protocol_right_white = 0x7f0802f6;
        public static final int unisdk_webview_close = 0x7f08009b;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 0x7f070079;
        public static final int unisdk__anti_addiction_font_13 = 0x7f07007a;
        public static final int unisdk__anti_addiction_font_15 = 0x7f07007b;
        public static final int unisdk__btn_02_height = 0x7f07007c;
        public static final int unisdk__btn_02_width = 0x7f07007d;
        public static final int unisdk__dialog_content_max_height = 0x7f07007e;
        public static final int unisdk__font_h15 = 0x7f07007f;
        public static final int unisdk__font_h16 = 0x7f070080;
        public static final int unisdk__shadow_btn_02_landscape_height = 0x7f070081;
        public static final int unisdk__space_10 = 0x7f070082;
        public static final int unisdk__space_15 = 0x7f070083;
        public static final int unisdk__space_20 = 0x7f070084;
        public static final int unisdk__space_5 = 0x7f070085;
        public static final int unisdk__space_53 = 0x7f070086;
        public static final int unisdk__space_6 = 0x7f070087;
        public static final int unisdk__space_9 = 0x7f070088;
        public static final int unisdk__window_inner_02_height = 0x7f070089;
        public static final int unisdk__window_inner_02_width = 0x7f07008a;
        public static final int unisdk_protocol_view_bottom_height = 0x7f0702ba;
        public static final int unisdk_protocol_view_btn_width = 0x7f0702bb;
        public static final int unisdk_protocol_view_top_height = 0x7f0702bc;
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 0x7f06005d;
        public static final int unisdk__anti_addiction_font_15 = 0x7f06005e;
        public static final int unisdk__font_h15 = 0x7f06005f;
        public static final int unisdk__font_h15_pressed = 0x7f060060;
        public static final int unisdk__font_h16 = 0x7f060061;
        public static final int unisdk__transparent = 0x7f060062;
        public static final int unisdk_alert_dialog__selector_font_h15 = 0x7f060063;
        public static final int unisdk_protocol_color_dark_green = 0x7f060164;
        public static final int unisdk_protocol_color_dark_red = 0x7f060165;
        public static final int unisdk_protocol_color_light_green = 0x7f060166;
        public static final int unisdk_protocol_color_light_red = 0x7f060167;
        public static final int unisdk_protocol_color_white = 0x7f060168;
    }

    public static final class style {
        public static final int NeteaseUniSDK = 0x7f0e02fe;
        public static final int NeteaseUniSDK_AlertDialog = 0x7f0e030b;
        public static final int NeteaseUniSDK_AntiAddiction = 0x7f0e02ff;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 0x7f0e0300;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 0x7f0e0301;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 0x7f0e0302;
        public static final int NeteaseUniSDK_FontTheme = 0x7f0e0303;
        public static final int NeteaseUniSDK_FontTheme_H15 = 0x7f0e0304;
        public static final int NeteaseUniSDK_FontTheme_H16 = 0x7f0e0305;
        public static final int NeteaseUniSDK_Shadow = 0x7f0e0306;
        public static final int NeteaseUniSDK_Shadow_02 = 0x7f0e0307;
        public static final int NeteaseUniSDK_Window = 0x7f0e0308;
        public static final int NeteaseUniSDK_Window_02 = 0x7f0e0309;
        public static final int NeteaseUniSDK_Window_02_Dialog = 0x7f0e030a;
        public static final int unisdk_webview_dialog = 0x7f0e0179;
        public static final int unisdk_protocol_dialog = 0x7f0e0332;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 0x7f050004;
        public static final int unisdk_common_isTablet = 0x7f050005;
    }
}

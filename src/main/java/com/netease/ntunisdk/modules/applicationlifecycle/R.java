package com.netease.ntunisdk.modules.applicationlifecycle;

public final class R {
    private R() {
    }

    public static final class array {
        public static int unisdk_country_codes = 2130903040;

        private array() {
        }
    }

    public static final class bool {
        public static int unisdk__config_landscape = 2131034116;
        public static int unisdk_common_isTablet = 2131034117;

        private bool() {
        }
    }

    public static final class color {
        public static int unisdk__anti_addiction_font_13 = 2131099741;
        public static int unisdk__anti_addiction_font_15 = 2131099742;
        public static int unisdk__font_h15 = 2131099743;
        public static int unisdk__font_h15_pressed = 2131099744;
        public static int unisdk__font_h16 = 2131099745;
        public static int unisdk__transparent = 2131099746;
        public static int unisdk_alert_dialog__selector_font_h15 = 2131099747;

        private color() {
        }
    }

    public static final class dimen {
        public static int unisdk__anti_addiction_dialog_width = 2131165305;
        public static int unisdk__anti_addiction_font_13 = 2131165306;
        public static int unisdk__anti_addiction_font_15 = 2131165307;
        public static int unisdk__btn_02_height = 2131165308;
        public static int unisdk__btn_02_width = 2131165309;
        public static int unisdk__dialog_content_max_height = 2131165310;
        public static int unisdk__font_h15 = 2131165311;
        public static int unisdk__font_h16 = 2131165312;
        public static int unisdk__shadow_btn_02_landscape_height = 2131165313;
        public static int unisdk__space_10 = 2131165314;
        public static int unisdk__space_15 = 2131165315;
        public static int unisdk__space_20 = 2131165316;
        public static int unisdk__space_5 = 2131165317;
        public static int unisdk__space_53 = 2131165318;
        public static int unisdk__space_6 = 2131165319;
        public static int unisdk__space_9 = 2131165320;
        public static int unisdk__window_inner_02_height = 2131165321;
        public static int unisdk__window_inner_02_width = 2131165322;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int uni_comm_btn = 2131230854;
        public static int uni_comm_form_bkg = 2131230855;
        public static int uni_comm_ibtn_close = 2131230856;
        public static int uni_comm_ibtn_eyes = 2131230857;
        public static int uni_comm_ic_account = 2131230858;
        public static int uni_comm_ic_close_normal = 2131230859;
        public static int uni_comm_ic_close_pressed = 2131230860;
        public static int uni_comm_ic_delete = 2131230861;
        public static int uni_comm_ic_eye_close = 2131230862;
        public static int uni_comm_ic_eye_open = 2131230863;
        public static int uni_comm_ic_password = 2131230864;
        public static int uni_comm_tiffany_bkg_normal = 2131230865;
        public static int uni_comm_tiffany_bkg_pressed = 2131230866;
        public static int uni_comm_white_bkg = 2131230867;
        public static int unisdk_alert_dialog__img_bg = 2131230868;
        public static int unisdk_alert_dialog__negative_btn = 2131230869;
        public static int unisdk_alert_dialog__negative_btn_normal = 2131230870;
        public static int unisdk_alert_dialog__negative_btn_pressed = 2131230871;
        public static int unisdk_alert_dialog__positive_btn = 2131230872;
        public static int unisdk_alert_dialog__positive_btn_normal = 2131230873;
        public static int unisdk_alert_dialog__positive_btn_pressed = 2131230874;
        public static int unisdk_webview_close = 2131230875;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar1 = 2131296407;
        public static int uni_comm_btn_exit = 2131296476;
        public static int uni_comm_btn_login = 2131296477;
        public static int uni_comm_btn_order_fail = 2131296478;
        public static int uni_comm_btn_order_suc = 2131296479;
        public static int uni_comm_btn_order_unknown = 2131296480;
        public static int uni_comm_btn_protocol_agree = 2131296481;
        public static int uni_comm_btn_protocol_confirm = 2131296482;
        public static int uni_comm_btn_protocol_reject = 2131296483;
        public static int uni_comm_btn_todo = 2131296484;
        public static int uni_comm_edit_account = 2131296485;
        public static int uni_comm_edit_psw = 2131296486;
        public static int uni_comm_ibtn_cancel_apis = 2131296487;
        public static int uni_comm_ibtn_cancel_exit = 2131296488;
        public static int uni_comm_ibtn_cancel_manager = 2131296489;
        public static int uni_comm_ibtn_cancel_protocol = 2131296490;
        public static int uni_comm_ibtn_cancel_usrinfo = 2131296491;
        public static int uni_comm_ic_account_left = 2131296492;
        public static int uni_comm_ic_account_right = 2131296493;
        public static int uni_comm_ic_cancel_login = 2131296494;
        public static int uni_comm_ic_cancel_pay = 2131296495;
        public static int uni_comm_ic_psw_left = 2131296496;
        public static int uni_comm_ic_psw_right = 2131296497;
        public static int uni_comm_id_apis = 2131296498;
        public static int uni_comm_id_logout = 2131296499;
        public static int uni_comm_id_orders = 2131296500;
        public static int uni_comm_tv_apis1 = 2131296501;
        public static int uni_comm_tv_apis2 = 2131296502;
        public static int uni_comm_tv_pid = 2131296503;
        public static int uni_comm_tv_price = 2131296504;
        public static int uni_comm_tv_product_info = 2131296505;
        public static int uni_comm_tv_usrinfo = 2131296506;
        public static int uni_comm_tv_usrinfo_title = 2131296507;
        public static int unisdk__alert_btn_divider = 2131296509;
        public static int unisdk__alert_dialog_footer = 2131296510;
        public static int unisdk__alert_dialog_selector = 2131296511;
        public static int unisdk__alert_message = 2131296512;
        public static int unisdk__alert_negative = 2131296513;
        public static int unisdk__alert_positive = 2131296514;
        public static int unisdk__alert_title = 2131296515;

        private id() {
        }
    }

    public static final class layout {
        public static int uni_comm_apis = 2131492919;
        public static int uni_comm_exit = 2131492920;
        public static int uni_comm_login = 2131492921;
        public static int uni_comm_manager = 2131492922;
        public static int uni_comm_pay = 2131492923;
        public static int uni_comm_protocol = 2131492924;
        public static int uni_comm_uerinfo = 2131492925;
        public static int unisdk_alert_dialog_view = 2131492926;
        public static int unisdk_login_loading_progressdialog = 2131492927;
        public static int unisdk_webview_progressdialog = 2131492928;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131558433;
        public static int button_testA = 2131558456;
        public static int export_ef_alert_cancel = 2131558471;
        public static int export_ef_alert_confirm = 2131558472;
        public static int export_ef_alert_message = 2131558473;
        public static int export_ef_alert_title = 2131558474;
        public static int hello_world = 2131558476;
        public static int unisdk_alert_dialog_info = 2131558600;
        public static int unisdk_alert_dialog_positive = 2131558601;
        public static int unisdk_alert_dialog_tips = 2131558602;

        private string() {
        }
    }

    public static final class style {
        public static int UniAlertDialog = 2131624222;
        public static int UniAlertDialog_AlertDialog = 2131624235;
        public static int UniAlertDialog_AntiAddiction = 2131624223;
        public static int UniAlertDialog_AntiAddiction_FontTheme = 2131624224;
        public static int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131624225;
        public static int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131624226;
        public static int UniAlertDialog_FontTheme = 2131624227;
        public static int UniAlertDialog_FontTheme_H15 = 2131624228;
        public static int UniAlertDialog_FontTheme_H16 = 2131624229;
        public static int UniAlertDialog_Shadow = 2131624230;
        public static int UniAlertDialog_Shadow_02 = 2131624231;
        public static int UniAlertDialog_Window = 2131624232;
        public static int UniAlertDialog_Window_02 = 2131624233;
        public static int UniAlertDialog_Window_02_Dialog = 2131624234;
        public static int UniCommTransparent = 2131624236;
        public static int unisdk_webview_dialog = 2131624313;

        private style() {
        }
    }
}

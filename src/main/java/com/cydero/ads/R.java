package com.cydero.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771974;
        public static final int adUnitId = 2130771975;
        public static final int cameraBearing = 2130771990;
        public static final int cameraTargetLat = 2130771991;
        public static final int cameraTargetLng = 2130771992;
        public static final int cameraTilt = 2130771993;
        public static final int cameraZoom = 2130771994;
        public static final int mapType = 2130771989;
        public static final int uiCompass = 2130771995;
        public static final int uiRotateGestures = 2130771996;
        public static final int uiScrollGestures = 2130771997;
        public static final int uiTiltGestures = 2130771998;
        public static final int uiZoomControls = 2130771999;
        public static final int uiZoomGestures = 2130772000;
        public static final int useViewLifecycle = 2130772001;
        public static final int zOrderOnTop = 2130772002;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131361819;
        public static final int common_signin_btn_dark_text_default = 2131361823;
        public static final int common_signin_btn_dark_text_disabled = 2131361824;
        public static final int common_signin_btn_dark_text_focused = 2131361825;
        public static final int common_signin_btn_dark_text_pressed = 2131361826;
        public static final int common_signin_btn_default_background = 2131361827;
        public static final int common_signin_btn_light_text_default = 2131361828;
        public static final int common_signin_btn_light_text_disabled = 2131361829;
        public static final int common_signin_btn_light_text_focused = 2131361830;
        public static final int common_signin_btn_light_text_pressed = 2131361831;
        public static final int common_signin_btn_text_dark = 2131362033;
        public static final int common_signin_btn_text_light = 2131362034;
    }

    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130838054;
        public static final int common_signin_btn_icon_disabled_dark = 2130838055;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130838056;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130838057;
        public static final int common_signin_btn_icon_disabled_light = 2130838058;
        public static final int common_signin_btn_icon_focus_dark = 2130838059;
        public static final int common_signin_btn_icon_focus_light = 2130838060;
        public static final int common_signin_btn_icon_light = 2130838061;
        public static final int common_signin_btn_icon_normal_dark = 2130838062;
        public static final int common_signin_btn_icon_normal_light = 2130838063;
        public static final int common_signin_btn_icon_pressed_dark = 2130838064;
        public static final int common_signin_btn_icon_pressed_light = 2130838065;
        public static final int common_signin_btn_text_dark = 2130838066;
        public static final int common_signin_btn_text_disabled_dark = 2130838067;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130838068;
        public static final int common_signin_btn_text_disabled_focus_light = 2130838069;
        public static final int common_signin_btn_text_disabled_light = 2130838070;
        public static final int common_signin_btn_text_focus_dark = 2130838071;
        public static final int common_signin_btn_text_focus_light = 2130838072;
        public static final int common_signin_btn_text_light = 2130838073;
        public static final int common_signin_btn_text_normal_dark = 2130838074;
        public static final int common_signin_btn_text_normal_light = 2130838075;
        public static final int common_signin_btn_text_pressed_dark = 2130838076;
        public static final int common_signin_btn_text_pressed_light = 2130838077;
        public static final int ic_plusone_medium_off_client = 2130838246;
        public static final int ic_plusone_small_off_client = 2130838247;
        public static final int ic_plusone_standard_off_client = 2130838248;
        public static final int ic_plusone_tall_off_client = 2130838249;
    }

    public static final class id {
        public static final int adFrameLayout = 2131427683;
        public static final int continueView = 2131427685;
        public static final int currentConfig = 2131427389;
        public static final int hybrid = 2131427332;
        public static final int listView = 2131427390;
        public static final int none = 2131427328;
        public static final int normal = 2131427329;
        public static final int removeAdsView = 2131427684;
        public static final int satellite = 2131427330;
        public static final int terrain = 2131427331;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558423;
    }

    public static final class layout {
        public static final int ad_config_activity = 2130903050;
        public static final int med_rect_interstitial_ad = 2130903144;
    }

    public static final class string {
        public static final int ad_config_no_swap = 2131689547;
        public static final int ad_config_swap = 2131689548;
        public static final int applovin_sdk_key = 2131689566;
        public static final int auth_client_needs_enabling_title = 2131689569;
        public static final int auth_client_needs_installation_title = 2131689570;
        public static final int auth_client_needs_update_title = 2131689571;
        public static final int auth_client_play_services_err_notification_msg = 2131689572;
        public static final int auth_client_requested_by_msg = 2131689573;
        public static final int auth_client_using_bad_version_title = 2131689574;
        public static final int common_google_play_services_enable_button = 2131689668;
        public static final int common_google_play_services_enable_text = 2131689669;
        public static final int common_google_play_services_enable_title = 2131689670;
        public static final int common_google_play_services_install_button = 2131689671;
        public static final int common_google_play_services_install_text_phone = 2131689672;
        public static final int common_google_play_services_install_text_tablet = 2131689673;
        public static final int common_google_play_services_install_title = 2131689674;
        public static final int common_google_play_services_invalid_account_text = 2131689675;
        public static final int common_google_play_services_invalid_account_title = 2131689676;
        public static final int common_google_play_services_network_error_text = 2131689677;
        public static final int common_google_play_services_network_error_title = 2131689678;
        public static final int common_google_play_services_unknown_issue = 2131689679;
        public static final int common_google_play_services_unsupported_date_text = 2131689680;
        public static final int common_google_play_services_unsupported_text = 2131689681;
        public static final int common_google_play_services_unsupported_title = 2131689682;
        public static final int common_google_play_services_update_button = 2131689683;
        public static final int common_google_play_services_update_text = 2131689684;
        public static final int common_google_play_services_update_title = 2131689685;
        public static final int common_signin_button_text = 2131689686;
        public static final int common_signin_button_text_long = 2131689687;
        public static final int med_rect_interstitial_ad_continue_view_text = 2131689981;
        public static final int med_rect_interstitial_ad_remove_ads_view_text = 2131689982;
    }

    public static final class style {
        public static final int Theme_Activity_default_NoActionBar = 2131755056;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771974, 2130771975};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = new int[]{2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}

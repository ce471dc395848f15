package com.google.firebase.firebase_common;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130903274;
        public static final int fontProviderAuthority = 2130903276;
        public static final int fontProviderCerts = 2130903277;
        public static final int fontProviderFetchStrategy = 2130903278;
        public static final int fontProviderFetchTimeout = 2130903279;
        public static final int fontProviderPackage = 2130903280;
        public static final int fontProviderQuery = 2130903281;
        public static final int fontStyle = 2130903282;
        public static final int fontWeight = 2130903284;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034263;
        public static final int notification_icon_bg_color = 2131034264;
        public static final int notification_material_background_media_default_color = 2131034265;
        public static final int primary_text_default_material_dark = 2131034270;
        public static final int ripple_material_light = 2131034275;
        public static final int secondary_text_default_material_dark = 2131034276;
        public static final int secondary_text_default_material_light = 2131034277;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int compat_control_corner_material = 2131099748;
        public static final int notification_action_icon_size = 2131099866;
        public static final int notification_action_text_size = 2131099867;
        public static final int notification_big_circle_margin = 2131099868;
        public static final int notification_content_margin_start = 2131099869;
        public static final int notification_large_icon_height = 2131099870;
        public static final int notification_large_icon_width = 2131099871;
        public static final int notification_main_column_padding_top = 2131099872;
        public static final int notification_media_narrow_margin = 2131099873;
        public static final int notification_right_icon_size = 2131099874;
        public static final int notification_right_side_padding_top = 2131099875;
        public static final int notification_small_icon_background_padding = 2131099876;
        public static final int notification_small_icon_size_as_large = 2131099877;
        public static final int notification_subtext_size = 2131099878;
        public static final int notification_top_pad = 2131099879;
        public static final int notification_top_pad_large_text = 2131099880;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165358;
        public static final int notification_bg = 2131165359;
        public static final int notification_bg_low = 2131165360;
        public static final int notification_bg_low_normal = 2131165361;
        public static final int notification_bg_low_pressed = 2131165362;
        public static final int notification_bg_normal = 2131165363;
        public static final int notification_bg_normal_pressed = 2131165364;
        public static final int notification_icon_background = 2131165365;
        public static final int notification_template_icon_bg = 2131165366;
        public static final int notification_template_icon_low_bg = 2131165367;
        public static final int notification_tile_bg = 2131165368;
        public static final int notify_panel_notification_icon_bg = 2131165369;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230736;
        public static final int action_divider = 2131230738;
        public static final int action_image = 2131230741;
        public static final int action_text = 2131230750;
        public static final int actions = 2131230751;
        public static final int async = 2131230760;
        public static final int blocking = 2131230765;
        public static final int cancel_action = 2131230789;
        public static final int chronometer = 2131230798;
        public static final int end_padder = 2131230843;
        public static final int forever = 2131230873;
        public static final int icon = 2131230925;
        public static final int icon_group = 2131230926;
        public static final int info = 2131230933;
        public static final int italic = 2131230936;
        public static final int line1 = 2131230955;
        public static final int line3 = 2131230956;
        public static final int media_actions = 2131230964;
        public static final int normal = 2131230977;
        public static final int notification_background = 2131230978;
        public static final int notification_main_column = 2131230979;
        public static final int notification_main_column_container = 2131230980;
        public static final int right_icon = 2131231000;
        public static final int right_side = 2131231001;
        public static final int status_bar_latest_event_content = 2131231046;
        public static final int text = 2131231055;
        public static final int text2 = 2131231056;
        public static final int time = 2131231069;
        public static final int title = 2131231070;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296271;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131427413;
        public static final int notification_action_tombstone = 2131427414;
        public static final int notification_media_action = 2131427415;
        public static final int notification_media_cancel_action = 2131427416;
        public static final int notification_template_big_media = 2131427417;
        public static final int notification_template_big_media_custom = 2131427418;
        public static final int notification_template_big_media_narrow = 2131427419;
        public static final int notification_template_big_media_narrow_custom = 2131427420;
        public static final int notification_template_custom_big = 2131427421;
        public static final int notification_template_icon_group = 2131427422;
        public static final int notification_template_lines_media = 2131427423;
        public static final int notification_template_media = 2131427424;
        public static final int notification_template_media_custom = 2131427425;
        public static final int notification_template_part_chronometer = 2131427426;
        public static final int notification_template_part_time = 2131427427;

        private layout() {}
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131624031;
        public static final int status_bar_notification_info_overflow = 2131624118;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689771;
        public static final int TextAppearance_Compat_Notification_Info = 2131689772;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689773;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689774;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689775;
        public static final int TextAppearance_Compat_Notification_Media = 2131689776;
        public static final int TextAppearance_Compat_Notification_Time = 2131689777;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689778;
        public static final int TextAppearance_Compat_Notification_Title = 2131689779;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689780;
        public static final int Widget_Compat_NotificationActionContainer = 2131689946;
        public static final int Widget_Compat_NotificationActionText = 2131689947;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903274, 2130903282, 2130903283, 2130903284, 2130903585};

        private styleable() {}
    }
}

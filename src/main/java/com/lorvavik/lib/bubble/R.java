package com.lorvavik.lib.bubble;

public final class R {
    private R() {}

    public static final class attr {
        public static final int bl_background_color = 2130968648;
        public static final int bl_direction = 2130968649;
        public static final int bl_offset = 2130968650;
        public static final int bl_radius = 2130968651;
        public static final int bl_shadow_color = 2130968652;
        public static final int bl_shadow_size = 2130968653;
        public static final int font = 2130968825;
        public static final int fontProviderAuthority = 2130968827;
        public static final int fontProviderCerts = 2130968828;
        public static final int fontProviderFetchStrategy = 2130968829;
        public static final int fontProviderFetchTimeout = 2130968830;
        public static final int fontProviderPackage = 2130968831;
        public static final int fontProviderQuery = 2130968832;
        public static final int fontStyle = 2130968833;
        public static final int fontWeight = 2130968835;

        private attr() {}
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] BubbleLayout = {
            R.attr.bl_background_color,
            R.attr.bl_direction,
            R.attr.bl_offset,
            R.attr.bl_radius,
            R.attr.bl_shadow_color,
            R.attr.bl_shadow_size
        };
        public static final int BubbleLayout_bl_background_color = 0;
        public static final int BubbleLayout_bl_direction = 1;
        public static final int BubbleLayout_bl_offset = 2;
        public static final int BubbleLayout_bl_radius = 3;
        public static final int BubbleLayout_bl_shadow_color = 4;
        public static final int BubbleLayout_bl_shadow_size = 5;

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095,
            16844143, 16844144,
            R.attr.font, R.attr.fontStyle, 2130968834, R.attr.fontWeight,
            2130969240
        };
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

        public static final int[] FontFamily = {
            R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
            R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage, R.attr.fontProviderQuery
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class color {
        private color() {}
        public static final int ripple_material_light = 2131099838;
        public static final int secondary_text_default_material_light = 2131099840;
        public static final int secondary_text_default_material_dark = 2131099839;
        public static final int primary_text_default_material_dark = 2131099833;
        public static final int notification_icon_bg_color = 2131099815;
        public static final int notification_material_background_media_default_color = 2131099816;
        public static final int notification_action_color_filter = 2131099814;
    }

    public static final class string {
        private string() {}
        public static final int status_bar_notification_info_overflow = 2131689764;
        public static final int app_name = 2131689517;
    }

    public static final class dimen {
        private dimen() {}
        public static final int notification_subtext_size = 2131165467;
        public static final int notification_top_pad = 2131165468;
        public static final int notification_small_icon_background_padding = 2131165465;
        public static final int notification_right_side_padding_top = 2131165464;
        public static final int notification_media_narrow_margin = 2131165462;
        public static final int compat_control_corner_material = 2131165269;
        public static final int notification_large_icon_width = 2131165460;
        public static final int notification_big_circle_margin = 2131165457;
        public static final int notification_action_icon_size = 2131165455;
        public static final int notification_top_pad_large_text = 2131165469;
        public static final int notification_right_icon_size = 2131165463;
        public static final int notification_main_column_padding_top = 2131165461;
        public static final int notification_large_icon_height = 2131165459;
        public static final int notification_small_icon_size_as_large = 2131165466;
        public static final int notification_content_margin_start = 2131165458;
        public static final int compat_button_padding_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165266;
        public static final int compat_button_inset_horizontal_material = 2131165265;
        public static final int notification_action_text_size = 2131165456;
    }

    public static final class id {
        private id() {}
        public static final int end_padder = 2131296457;
        public static final int chronometer = 2131296390;
        public static final int top = 2131296958;
        public static final int async = 2131296336;
        public static final int blocking = 2131296346;
        public static final int info = 2131296544;
        public static final int italic = 2131296550;
        public static final int forever = 2131296497;
        public static final int normal = 2131296655;
        public static final int cancel_action = 2131296376;
        public static final int line1 = 2131296607;
        public static final int line3 = 2131296608;
        public static final int icon = 2131296533;
        public static final int right_side = 2131296762;
        public static final int notification_main_column = 2131296659;
        public static final int notification_main_column_container = 2131296660;
        public static final int right = 2131296759;
        public static final int right_icon = 2131296761;
        public static final int action_container = 2131296305;
        public static final int action_divider = 2131296307;
        public static final int text = 2131296920;
        public static final int text2 = 2131296921;
        public static final int media_actions = 2131296626;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296315;
        public static final int time = 2131296936;
        public static final int icon_group = 2131296536;
        public static final int title = 2131296938;
        public static final int action0 = 2131296297;
        public static final int status_bar_latest_event_content = 2131296872;
        public static final int left = 2131296598;
        public static final int bottom = 2131296347;
        public static final int none = 2131296654;
        public static final int action_image = 2131296308;
        public static final int notification_background = 2131296658;
    }

    public static final class integer {
        private integer() {}
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class layout {
        public static final int notification_template_big_media_custom = 2131493078;
        public static final int notification_template_part_time = 2131493087;
        public static final int notification_action = 2131493073;
        public static final int notification_template_media = 2131493084;
        public static final int notification_template_big_media = 2131493077;
        public static final int notification_template_media_custom = 2131493085;
        public static final int notification_template_part_chronometer = 2131493086;
        public static final int notification_template_lines_media = 2131493083;
        public static final int notification_template_big_media_narrow = 2131493079;
        public static final int notification_media_action = 2131493075;
        public static final int notification_template_custom_big = 2131493081;
        public static final int notification_action_tombstone = 2131493074;
        public static final int notification_media_cancel_action = 2131493076;
        private layout() {}
        public static final int notification_template_big_media_narrow_custom = 2131493080;
        public static final int notification_template_icon_group = 2131493082;
    }

    public static final class drawable {
        private drawable() {}
        public static final int notification_bg_low_pressed = 2131231039;
        public static final int notification_bg_normal_pressed = 2131231041;
        public static final int notify_panel_notification_icon_bg = 2131231046;
        public static final int notification_bg = 2131231036;
        public static final int notification_action_background = 2131231035;
        public static final int notification_template_icon_low_bg = 2131231044;
        public static final int notification_bg_low = 2131231037;
        public static final int notification_icon_background = 2131231042;
        public static final int notification_bg_normal = 2131231040;
        public static final int notification_tile_bg = 2131231045;
        public static final int notification_template_icon_bg = 2131231043;
        public static final int notification_bg_low_normal = 2131231038;
    }

    public static final class bool {
        private bool() {}
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Time = 2131755365;
        private style() {}
        public static final int TextAppearance_Compat_Notification = 2131755359;
        public static final int TextAppearance_Compat_Notification_Title = 2131755367;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755363;
        public static final int Widget_Compat_NotificationActionContainer = 2131755546;
        public static final int TextAppearance_Compat_Notification_Info = 2131755360;
        public static final int Widget_Compat_NotificationActionText = 2131755547;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755361;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755362;
        public static final int TextAppearance_Compat_Notification_Media = 2131755364;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755366;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755368;
    }
}

package com.lorvavik.mediaplayersdk;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968825;
        public static final int fontProviderAuthority = 2130968827;
        public static final int fontProviderCerts = 2130968828;
        public static final int fontProviderFetchStrategy = 2130968829;
        public static final int fontProviderFetchTimeout = 2130968830;
        public static final int fontProviderPackage = 2130968831;
        public static final int fontProviderQuery = 2130968832;
        public static final int fontStyle = 2130968833;
        public static final int fontWeight = 2130968835;
        public static final int player_background_color = 2130969028;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099814;
        public static final int notification_icon_bg_color = 2131099815;
        public static final int notification_material_background_media_default_color = 2131099816;
        public static final int ok_player_audio_divider = 2131099817;
        public static final int ok_player_audio_text_color = 2131099818;
        public static final int ok_player_audio_text_title_color = 2131099819;
        public static final int ok_player_black;
        public static final int ok_player_blue;
        public static final int ok_player_buffer_bg = 2131099822;
        public static final int ok_player_refresh_message_color;
        public static final int ok_player_transparent = 2131099824;
        public static final int ok_player_white;
        public static final int ok_player_window_bg = 2131099826;
        public static final int ok_player_window_progress_bg = 2131099827;
        public static final int ok_player_window_view_bg;
        public static final int primary_text_default_material_dark = 2131099833;
        public static final int ripple_material_light = 2131099838;
        public static final int secondary_text_default_material_dark = 2131099839;
        public static final int secondary_text_default_material_light = 2131099840;

        static {
            ok_player_black = 2131099820;
            ok_player_blue = 2131099821;
            ok_player_refresh_message_color = 2131099823;
            ok_player_white = 2131099825;
            ok_player_window_view_bg = 2131099828;
        }
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int audio_info_text_size = 2131165259;
        public static final int audio_message_text_size = 2131165260;
        public static final int buffer_text_size = 2131165261;
        public static final int compat_button_inset_horizontal_material = 2131165265;
        public static final int compat_button_inset_vertical_material = 2131165266;
        public static final int compat_button_padding_horizontal_material = 2131165267;
        public static final int compat_button_padding_vertical_material = 2131165268;
        public static final int compat_control_corner_material = 2131165269;
        public static final int notification_action_icon_size = 2131165455;
        public static final int notification_action_text_size = 2131165456;
        public static final int notification_big_circle_margin = 2131165457;
        public static final int notification_content_margin_start = 2131165458;
        public static final int notification_large_icon_height = 2131165459;
        public static final int notification_large_icon_width = 2131165460;
        public static final int notification_main_column_padding_top = 2131165461;
        public static final int notification_media_narrow_margin = 2131165462;
        public static final int notification_right_icon_size = 2131165463;
        public static final int notification_right_side_padding_top = 2131165464;
        public static final int notification_small_icon_background_padding = 2131165465;
        public static final int notification_small_icon_size_as_large = 2131165466;
        public static final int notification_subtext_size = 2131165467;
        public static final int notification_top_pad = 2131165468;
        public static final int notification_top_pad_large_text = 2131165469;
        public static final int ok_media_controller_view_bottom_height;
        public static final int player_audio_controller_view_margin_right = 2131165471;
        public static final int player_audio_controller_view_margin_top = 2131165472;
        public static final int player_audio_name_margin_top = 2131165473;
        public static final int player_audio_text_margin_left = 2131165474;
        public static final int player_audio_view_margin_top = 2131165475;
        public static final int player_controller_bottom_layout_height = 2131165476;
        public static final int player_controller_current_time_margin_left = 2131165477;
        public static final int player_controller_current_time_margin_left_ok_teacher;
        public static final int player_controller_fullscreen_button_marin_right;
        public static final int player_controller_fullscreen_button_marin_right_ok_teacher;
        public static final int player_controller_play_btn_margin_left = 2131165481;
        public static final int player_controller_play_btn_margin_left_ok_teacher;
        public static final int player_controller_quality_margin_right = 2131165483;
        public static final int player_controller_quality_margin_right_ok_teacher;
        public static final int player_controller_total_time_margin_right = 2131165485;
        public static final int player_controller_total_time_margin_right_ok_teacher;
        public static final int player_progress_text_size;
        public static final int player_progress_text_view_height;
        public static final int player_progress_text_view_margin_bottom = 2131165489;
        public static final int player_progress_text_view_width;
        public static final int player_quality_text_height;
        public static final int player_quality_text_width;
        public static final int player_refresh_button_text_size = 2131165493;
        public static final int player_refresh_title_text_size = 2131165494;
        public static final int player_seek_bar_height = 2131165495;
        public static final int player_seek_view_audio_height;
        public static final int player_seek_view_audio_margin_top = 2131165497;
        public static final int player_seek_view_audio_width;
        public static final int player_seek_view_height;
        public static final int player_seek_view_margin_top = 2131165500;
        public static final int player_seek_view_width;
        public static final int player_text_size;
        public static final int player_time_text_size = 2131165503;
        public static final int player_volume_icon_margin = 2131165504;
        public static final int player_volume_margin_left;
        public static final int player_volume_margin_top_offset;
        public static final int player_volume_progress_height = 2131165507;
        public static final int player_volume_progress_width = 2131165508;
        public static final int player_volume_view_height;
        public static final int player_volume_view_width = 2131165510;

        static {
            ok_media_controller_view_bottom_height = 2131165470;
            player_controller_current_time_margin_left_ok_teacher = 2131165478;
            player_controller_fullscreen_button_marin_right = 2131165479;
            player_controller_fullscreen_button_marin_right_ok_teacher = 2131165480;
            player_controller_play_btn_margin_left_ok_teacher = 2131165482;
            player_controller_quality_margin_right_ok_teacher = 2131165484;
            player_controller_total_time_margin_right_ok_teacher = 2131165486;
            player_progress_text_size = 2131165487;
            player_progress_text_view_height = 2131165488;
            player_progress_text_view_width = 2131165490;
            player_quality_text_height = 2131165491;
            player_quality_text_width = 2131165492;
            player_seek_view_audio_height = 2131165496;
            player_seek_view_audio_width = 2131165498;
            player_seek_view_height = 2131165499;
            player_seek_view_width = 2131165501;
            player_text_size = 2131165502;
            player_volume_margin_left = 2131165505;
            player_volume_margin_top_offset = 2131165506;
            player_volume_view_height = 2131165509;
        }
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int icon_player_pause_ok_teacher;
        public static final int icon_player_play_ok_teacher;
        public static final int icon_player_thumb_ok_teacher = 2131230987;
        public static final int loading_ok_teacher_1 = 2131231002;
        public static final int loading_ok_teacher_10 = 2131231003;
        public static final int loading_ok_teacher_11 = 2131231004;
        public static final int loading_ok_teacher_12 = 2131231005;
        public static final int loading_ok_teacher_2 = 2131231006;
        public static final int loading_ok_teacher_3 = 2131231007;
        public static final int loading_ok_teacher_4 = 2131231008;
        public static final int loading_ok_teacher_5 = 2131231009;
        public static final int loading_ok_teacher_6 = 2131231010;
        public static final int loading_ok_teacher_7 = 2131231011;
        public static final int loading_ok_teacher_8 = 2131231012;
        public static final int loading_ok_teacher_9 = 2131231013;
        public static final int notification_action_background = 2131231035;
        public static final int notification_bg = 2131231036;
        public static final int notification_bg_low = 2131231037;
        public static final int notification_bg_low_normal = 2131231038;
        public static final int notification_bg_low_pressed = 2131231039;
        public static final int notification_bg_normal = 2131231040;
        public static final int notification_bg_normal_pressed = 2131231041;
        public static final int notification_icon_background = 2131231042;
        public static final int notification_template_icon_bg = 2131231043;
        public static final int notification_template_icon_low_bg = 2131231044;
        public static final int notification_tile_bg = 2131231045;
        public static final int notify_panel_notification_icon_bg = 2131231046;
        public static final int ok_player_audio_bg = 2131231048;
        public static final int ok_player_audio_image = 2131231049;
        public static final int ok_player_brightness;
        public static final int ok_player_brightness_weak_icon;
        public static final int ok_player_enlarge_icon;
        public static final int ok_player_loading01 = 2131231053;
        public static final int ok_player_loading02 = 2131231054;
        public static final int ok_player_loading03 = 2131231055;
        public static final int ok_player_loading04 = 2131231056;
        public static final int ok_player_loading05 = 2131231057;
        public static final int ok_player_loading06 = 2131231058;
        public static final int ok_player_loading07 = 2131231059;
        public static final int ok_player_loading08 = 2131231060;
        public static final int ok_player_loading09 = 2131231061;
        public static final int ok_player_loading10 = 2131231062;
        public static final int ok_player_loading11 = 2131231063;
        public static final int ok_player_loading12 = 2131231064;
        public static final int ok_player_loading13 = 2131231065;
        public static final int ok_player_loading14 = 2131231066;
        public static final int ok_player_loading15 = 2131231067;
        public static final int ok_player_loading16 = 2131231068;
        public static final int ok_player_loading17 = 2131231069;
        public static final int ok_player_loading18 = 2131231070;
        public static final int ok_player_loading19 = 2131231071;
        public static final int ok_player_loading20 = 2131231072;
        public static final int ok_player_loading21 = 2131231073;
        public static final int ok_player_loading22 = 2131231074;
        public static final int ok_player_loading23 = 2131231075;
        public static final int ok_player_loading24 = 2131231076;
        public static final int ok_player_loading25 = 2131231077;
        public static final int ok_player_loading26 = 2131231078;
        public static final int ok_player_loading27 = 2131231079;
        public static final int ok_player_loading28 = 2131231080;
        public static final int ok_player_loading29 = 2131231081;
        public static final int ok_player_loading30 = 2131231082;
        public static final int ok_player_loading31 = 2131231083;
        public static final int ok_player_loading32 = 2131231084;
        public static final int ok_player_loading33 = 2131231085;
        public static final int ok_player_logo = 2131231086;
        public static final int ok_player_pause_bottom_btn = 2131231087;
        public static final int ok_player_play_bottom_btn = 2131231088;
        public static final int ok_player_play_btn_big;
        public static final int ok_player_play_btn_small = 2131231090;
        public static final int ok_player_seek_bar_thumb = 2131231091;
        public static final int ok_player_seek_bar_thumb_press = 2131231092;
        public static final int ok_player_shrink_icon;
        public static final int ok_player_volume_icon;
        public static final int ok_player_volume_weak_icon;
        public static final int player_buffer_bg = 2131231098;
        public static final int player_button_bg_ok_teacher = 2131231099;
        public static final int player_control_view_bg = 2131231100;
        public static final int player_loading = 2131231101;
        public static final int player_loading_ok_teacher_2 = 2131231102;
        public static final int player_progress_seek_view_progressbar = 2131231103;
        public static final int player_quality_select_item_bg;
        public static final int player_refresh_btn_bg = 2131231105;
        public static final int player_seek_bar_bg = 2131231106;
        public static final int player_seek_progress = 2131231107;
        public static final int player_seek_progress_ok_teacher = 2131231108;
        public static final int player_seek_thumb_bg = 2131231109;
        public static final int player_top_view_bg = 2131231110;
        public static final int player_wave_bottom = 2131231111;
        public static final int player_wave_bottom_img = 2131231112;
        public static final int player_wave_top = 2131231113;
        public static final int player_wave_top_img = 2131231114;
        public static final int player_window_bg;
        public static final int player_window_progress_bg = 2131231116;

        static {
            icon_player_pause_ok_teacher = 2131230985;
            icon_player_play_ok_teacher = 2131230986;
            ok_player_brightness = 2131231050;
            ok_player_brightness_weak_icon = 2131231051;
            ok_player_enlarge_icon = 2131231052;
            ok_player_play_btn_big = 2131231089;
            ok_player_shrink_icon = 2131231093;
            ok_player_volume_icon = 2131231094;
            ok_player_volume_weak_icon = 2131231095;
            player_quality_select_item_bg = 2131231104;
            player_window_bg = 2131231115;
        }
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296297;
        public static final int action_container = 2131296305;
        public static final int action_divider = 2131296307;
        public static final int action_image = 2131296308;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296315;
        public static final int async = 2131296336;
        public static final int audio_view;
        public static final int blocking = 2131296346;
        public static final int bottom_shadow;
        public static final int brightness_icon;
        public static final int brightness_layout;
        public static final int brightness_progressbar;
        public static final int brightness_view;
        public static final int buffer_layout;
        public static final int buffering_text = 2131296365;
        public static final int cancel_action = 2131296376;
        public static final int chronometer = 2131296390;
        public static final int container = 2131296399;
        public static final int controller;
        public static final int cover_image;
        public static final int current_tv;
        public static final int end_padder = 2131296457;
        public static final int error_layout;
        public static final int forever = 2131296497;
        public static final int full_screen_btn;
        public static final int icon = 2131296533;
        public static final int icon_group = 2131296536;
        public static final int info = 2131296544;
        public static final int italic = 2131296550;
        public static final int layout_bottom;
        public static final int layout_top;
        public static final int line1 = 2131296607;
        public static final int line3 = 2131296608;
        public static final int media_actions = 2131296626;
        public static final int mobile_network_btn;
        public static final int mobile_network_layout;
        public static final int normal = 2131296655;
        public static final int notification_background = 2131296658;
        public static final int notification_main_column = 2131296659;
        public static final int notification_main_column_container = 2131296660;
        public static final int ok_player_quality_select_item;
        public static final int play_bottom_btn;
        public static final int player_center_btn;
        public static final int progress;
        public static final int progress_bar;
        public static final int progress_layout;
        public static final int progress_text_view;
        public static final int quality_tv;
        public static final int refresh_button;
        public static final int right_icon = 2131296761;
        public static final int right_side = 2131296762;
        public static final int seek_bar;
        public static final int speed_tv;
        public static final int state_view;
        public static final int status_bar_latest_event_content = 2131296872;
        public static final int target_time;
        public static final int text = 2131296920;
        public static final int text2 = 2131296921;
        public static final int thubmnail_image;
        public static final int time = 2131296936;
        public static final int title = 2131296938;
        public static final int total_tv;
        public static final int tv_mobile_show;
        public static final int video_view;
        public static final int volume_icon;
        public static final int volume_layout;
        public static final int volume_progressbar;
        public static final int volume_view;

        static {
            audio_view = 2131296337;
            bottom_shadow = 2131296351;
            brightness_icon = 2131296352;
            brightness_layout = 2131296353;
            brightness_progressbar = 2131296354;
            brightness_view = 2131296355;
            buffer_layout = 2131296364;
            controller = 2131296405;
            cover_image = 2131296411;
            current_tv = 2131296412;
            error_layout = 2131296467;
            full_screen_btn = 2131296506;
            layout_bottom = 2131296594;
            layout_top = 2131296596;
            mobile_network_btn = 2131296634;
            mobile_network_layout = 2131296635;
            ok_player_quality_select_item = 2131296668;
            play_bottom_btn = 2131296692;
            player_center_btn = 2131296693;
            progress = 2131296703;
            progress_bar = 2131296710;
            progress_layout = 2131296715;
            progress_text_view = 2131296716;
            quality_tv = 2131296726;
            refresh_button = 2131296740;
            seek_bar = 2131296823;
            speed_tv = 2131296850;
            state_view = 2131296871;
            target_time = 2131296903;
            thubmnail_image = 2131296934;
            total_tv = 2131296960;
            tv_mobile_show = 2131297020;
            video_view = 2131297083;
            volume_icon = 2131297095;
            volume_layout = 2131297096;
            volume_progressbar = 2131297097;
            volume_view = 2131297098;
        }
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131493073;
        public static final int notification_action_tombstone = 2131493074;
        public static final int notification_media_action = 2131493075;
        public static final int notification_media_cancel_action = 2131493076;
        public static final int notification_template_big_media = 2131493077;
        public static final int notification_template_big_media_custom = 2131493078;
        public static final int notification_template_big_media_narrow = 2131493079;
        public static final int notification_template_big_media_narrow_custom = 2131493080;
        public static final int notification_template_custom_big = 2131493081;
        public static final int notification_template_icon_group = 2131493082;
        public static final int notification_template_lines_media = 2131493083;
        public static final int notification_template_media = 2131493084;
        public static final int notification_template_media_custom = 2131493085;
        public static final int notification_template_part_chronometer = 2131493086;
        public static final int notification_template_part_time = 2131493087;
        public static final int v_ok_audio_view;
        public static final int v_ok_player;
        public static final int v_ok_player_brightness_view;
        public static final int v_ok_player_progress_seek_view;
        public static final int v_ok_player_state_view = 2131493128;
        public static final int v_ok_player_state_view_ok_teacher;
        public static final int v_ok_player_volum_view;
        public static final int v_ok_video_controll_view = 2131493131;
        public static final int v_ok_video_controll_view_ok_teacher;

        static {
            v_ok_audio_view = 2131493124;
            v_ok_player = 2131493125;
            v_ok_player_brightness_view = 2131493126;
            v_ok_player_progress_seek_view = 2131493127;
            v_ok_player_state_view_ok_teacher = 2131493129;
            v_ok_player_volum_view = 2131493130;
            v_ok_video_controll_view_ok_teacher = 2131493132;
        }
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689517;
        public static final int ijkplayer_dummy = 2131689551;
        public static final int player_album_name = 2131689661;
        public static final int player_buffering = 2131689662;
        public static final int player_error = 2131689663;
        public static final int player_mobile_network_message = 2131689664;
        public static final int player_mobile_network_size = 2131689665;
        public static final int player_music_name = 2131689666;
        public static final int player_refresh = 2131689667;
        public static final int player_seek_view_text;
        public static final int player_singer_name = 2131689669;
        public static final int status_bar_notification_info_overflow = 2131689764;

        static {
            player_seek_view_text = 2131689668;
        }
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131755359;
        public static final int TextAppearance_Compat_Notification_Info = 2131755360;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755361;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755362;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755363;
        public static final int TextAppearance_Compat_Notification_Media = 2131755364;
        public static final int TextAppearance_Compat_Notification_Time = 2131755365;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755366;
        public static final int TextAppearance_Compat_Notification_Title = 2131755367;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755368;
        public static final int Widget_Compat_NotificationActionContainer = 2131755546;
        public static final int Widget_Compat_NotificationActionText = 2131755547;
        public static final int ok_player_progress = 2131755607;
        public static final int ok_player_vertical_progressBar = 2131755608;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832};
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
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968825, 2130968833, 2130968834, 2130968835, 2130969240};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] MediaPlayer = new int[]{2130969028};
        public static final int MediaPlayer_player_background_color = 0;
    }
}

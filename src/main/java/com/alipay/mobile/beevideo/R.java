package com.alipay.mobile.beevideo;

public final class R {
    public static final class color {
        private color() {
        }

        public static final int thin_progress_thumb = 2131100195;
        public static final int watermark_border_text = 2131100317;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int exclusive_watermark_height = 2131165544;
        public static final int exclusive_watermark_width = 2131165545;
        public static final int register_num_textsize = 2131166126;
        public static final int watermark_height = 2131166204;
        public static final int watermark_margin_right = 2131166205;
        public static final int watermark_margin_top = 2131166206;
        public static final int watermark_width = 2131166207;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int exclusive_water_mark = 2131231236;
        public static final int ic_play_error = 2131231317;
        public static final int ic_refresh = 2131231319;
        public static final int ic_seek_dot = 2131231322;
        public static final int ic_stream_video_shadow = 2131231324;
        public static final int ic_stream_video_shadow2 = 2131231325;

        /**
         * 亮度图标
         */
        public static final int ic_video_brightness = 2131231332;

        /**
         * 暂停
         */
        public static final int ic_video_pause = 2131231335;

        /**
         * 播放
         */
        public static final int ic_video_play = 2131231336;
        public static final int ic_video_top_shadow = 2131231337;

        /**
         * 声音图标
         */
        public static final int ic_video_volume = 2131231338;
        public static final int play_water_mark = 2131231961;
        public static final int video_bottom_seekbar_progress = 2131232326;
        public static final int video_center_gesture = 2131232328;
        public static final int video_mobile_prompt_btn = 2131232329;
        public static final int video_pause = 2131232330;
        public static final int video_play = 2131232331;
        public static final int video_thin_progress = 2131232333;
    }

    public static final class id {
        private id() {
        }

        /**
         * 播放器视图
         */
        public static final int bee_player_view = 2131296492;

        /**
         * Bee播放器容器
         */
        public static final int fl_bee_player_view_container = 2131297080;
        public static final int fl_play_view_container = 2131297089;
        public static final int fl_player_container = 2131297090;
        public static final int fl_stream_play_content = 2131297091;
        public static final int iv_bottom_mute_btn = 2131297292;

        // 底部控制条播放，静音按钮
        public static final int iv_bottom_play_btn = 2131297293;
        // 中央播放按钮
        public static final int iv_center_play_btn = 2131297296;
        public static final int iv_cover_play = 2131297301;
        public static final int iv_full_screen_btn = 2131297308;
        public static final int iv_place_holder = 2131297320;
        public static final int iv_prompt = 2131297324;

        // 返回按钮
        public static final int iv_top_back_btn = 2131297331;
        public static final int iv_top_finish_play = 2131297332;

        // 牌照号
        public static final int license_num = 2131298038;
        public static final int ll_right_controller = 2131298080;

        // 底部控制条容器
        public static final int ll_control_bar = 2131298071;
        public static final int sb_progress_control = 2131298661;
        public static final int pb_buffering = 2131298505;
        public static final int rl_container = 2131298621;
        public static final int rl_time_progress = 2131298634;
        public static final int rl_volume_brightness = 2131298640;
        public static final int sb_line_progress = 2131298659;
        public static final int sb_progress = 2131298660;
        public static final int tv_time_progress = 2131299143;
        /**
         * 播放当前时长
         */
        public static final int tv_video_played_time = 2131299154;
        /**
         * 视频总时长
         */
        public static final int tv_video_duration = 2131299153;

        public static final int ll_speed_container = 2131298083;

        public static final int fl_container = 2131297083;
        public static final int rl_player_poster = 2131298628;
        // 封面
        public static final int iv_cover_poster = 2131297302;
        public static final int ll_hint_text = 2131298074;
        public static final int tv_error_hint = 2131299104;
        public static final int ll_continue_play = 2131298070;
        public static final int ll_error_hint = 2131298073;
        public static final int rl_cover_poster = 2131298623;
        public static final int tex_view = 2131298905;
        public static final int tv_adjust_speed = 2131299076;
        public static final int water_mark = 2131299271;
        public static final int ll_watermark_container = 2131298087;
        public static final int rl_watermark = 2131298641;
        public static final int youku_num = 2131299282;

        public static final int tv_mobile_network_hint = 2131299115;
        public static final int tv_prompt = 2131299130;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_bee_video_player_view = 2131493322;
        public static final int layout_player_activity = 2131493337;
        public static final int layout_player_watermark = 2131493343;
        public static final int layout_player_watermark_container = 2131493344;
        public static final int layout_center_toolbar = 2131493325;
        public static final int layout_top_toolbar_view = 2131493346;
        public static final int layout_player_toolbar = 2131493342;
        public static final int layout_mobilenet_prompt = 2131493331;
        public static final int layout_adjust_play_speed_view = 2131493316;
        public static final int layout_bee_player_wrapper = 2131493321;
        public static final int layout_center_gesture_prompt = 2131493324;
        public static final int layout_close_btn_view = 2131493326;
        public static final int layout_player_content_security = 2131493338;
        public static final int layout_player_err_hint = 2131493339;
        public static final int layout_player_poster = 2131493340;
        public static final int layout_player_slice_progress = 2131493341;
        public static final int layout_youku_player_view = 2131493347;
        public static final int layout_live_push_view = 2131493327;
        public static final int layout_buffering_view = 2131493323;
        public static final int layout_place_holder = 2131493336;
        public static final int layout_network_hint = 2131493334;
        public static final int layout_mf_live_player_view = 2131493330;
        // 测试专用界面
        public static final int activity_youku_player_test = 2131492939;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820626;
        public static final int beevideo_speed = 2131820686;
        public static final int str_brightness = 2131821883;
        public static final int str_continue_play = 2131821886;
        // 播放失败，网络错误
        public static final int str_failed_network_error = 2131821897;
        public static final int str_failed_other_reason = 2131821898;
        public static final int str_retry = 2131821913;
        public static final int str_start_play_video = 2131821916;
        public static final int str_stop_play_video = 2131821917;
        public static final int str_using_mobile_network = 2131821918;

        public static final int str_using_mobile_network_with_size = 2131821919;
        public static final int str_using_mobile_network_without_size = 2131821920;
        public static final int str_video_thumb = 2131821924;
        public static final int str_volume = 2131821925;
    }

    public static final class style {
        private style() {
        }

        public static final int mp_beevideo_sty_video_progress_seek = 2131886906;
    }
}

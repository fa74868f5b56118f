package com.privaza.axionic;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fullscreenBackgroundColor = 2130969047;
        public static int fullscreenTextColor = 2130969048;

        private attr() {
        }
    }

    public static final class color {
        public static int badge_red = 2131099681;
        public static int black = 2131099682;
        public static int black_overlay = 2131099683;
        public static int btn_green = 2131099694;
        public static int colorPrimaryLight = 2131099704;
        public static int color_participant__dark_grey = 2131099705;
        public static int color_participant_grey = 2131099706;
        public static int color_white = 2131099707;
        public static int divider_grey = 2131099761;
        public static int grey_text = 2131099774;
        public static int light_blue_600 = 2131099777;
        public static int light_blue_900 = 2131099778;
        public static int light_blue_A200 = 2131099779;
        public static int light_blue_A400 = 2131099780;
        public static int navy_blue = 2131100254;
        public static int text_call_accept_decline = 2131100283;
        public static int text_call_number = 2131100284;

        private color() {
        }
    }

    public static final class dimen {
        public static int actionbar_height = 2131165266;
        public static int button_border_thickness = 2131165270;
        public static int call_action_icon_size = 2131165271;
        public static int call_action_size = 2131165272;
        public static int call_avatar_border_size = 2131165273;
        public static int circle_size = 2131165277;
        public static int label_text_size = 2131165386;
        public static int label_text_size_medium = 2131165387;
        public static int label_text_size_very_small = 2131165388;
        public static int layout_vertical_margin_half = 2131165389;
        public static int main_spacing = 2131165549;
        public static int main_spacing_big = 2131165550;
        public static int margin_2dp = 2131165551;
        public static int margin_3dp = 2131165552;
        public static int margin_start_minimum = 2131165553;
        public static int size_50 = 2131165810;
        public static int size_70 = 2131165811;
        public static int standard_20 = 2131165812;
        public static int title_text_size = 2131165826;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_arrow_back_ios_24 = 2131230808;
        public static int bg_circle = 2131230809;
        public static int bg_circle_button = 2131230810;
        public static int bg_gradient_black = 2131230811;
        public static int border_avatar_call = 2131230812;
        public static int call_screen_bg = 2131230821;
        public static int camera_switch = 2131230822;
        public static int chat_dot_icon = 2131230823;
        public static int corner_radius_participant_list = 2131230843;
        public static int gray_border = 2131230931;
        public static int ic_add = 2131230932;
        public static int ic_add_contact = 2131230933;
        public static int ic_add_participant = 2131230934;
        public static int ic_add_user = 2131230935;
        public static int ic_arrow_drop_down = 2131230937;
        public static int ic_arrow_drop_up = 2131230938;
        public static int ic_available = 2131230939;
        public static int ic_away = 2131230940;
        public static int ic_back = 2131230941;
        public static int ic_back_white = 2131230942;
        public static int ic_bluetooth = 2131230944;
        public static int ic_bluetooth_purple = 2131230945;
        public static int ic_busy = 2131230946;
        public static int ic_call = 2131230947;
        public static int ic_call_grid = 2131230954;
        public static int ic_call_keypad = 2131230955;
        public static int ic_call_recording = 2131230956;
        public static int ic_caller_placeholder = 2131230957;
        public static int ic_chat = 2131230958;
        public static int ic_chat_nav = 2131230959;
        public static int ic_clear = 2131230960;
        public static int ic_clear_white = 2131230961;
        public static int ic_close = 2131230963;
        public static int ic_close_btn = 2131230964;
        public static int ic_close_white = 2131230965;
        public static int ic_cross_icon = 2131230966;
        public static int ic_delete = 2131230967;
        public static int ic_disabled_video = 2131230968;
        public static int ic_dnd = 2131230969;
        public static int ic_hold_off = 2131230970;
        public static int ic_hold_on = 2131230971;
        public static int ic_logo = 2131230973;
        public static int ic_mic = 2131230977;
        public static int ic_microphone_off = 2131230978;
        public static int ic_microphone_off_purple = 2131230979;
        public static int ic_microphone_on = 2131230980;
        public static int ic_microphone_on_purple = 2131230981;
        public static int ic_more = 2131230982;
        public static int ic_more_purple = 2131230983;
        public static int ic_mute = 2131230988;
        public static int ic_notification = 2131230989;
        public static int ic_offline = 2131230990;
        public static int ic_participant_list = 2131230991;
        public static int ic_participant_more = 2131230992;
        public static int ic_participant_more_grey = 2131230993;
        public static int ic_phone_call = 2131230994;
        public static int ic_play = 2131230995;
        public static int ic_profile = 2131230996;
        public static int ic_purple_speaker = 2131230997;
        public static int ic_recording = 2131230998;
        public static int ic_recording_on = 2131230999;
        public static int ic_reply = 2131231000;
        public static int ic_search = 2131231001;
        public static int ic_speaker_on = 2131231002;
        public static int ic_speakeron = 2131231003;
        public static int ic_speakeron_filled = 2131231004;
        public static int ic_speakeron_filled_purple = 2131231005;
        public static int ic_stat_notify = 2131231006;
        public static int ic_switch = 2131231007;
        public static int ic_switch_camera = 2131231008;
        public static int ic_switch_camera_1 = 2131231009;
        public static int ic_tick_icon = 2131231010;
        public static int ic_video_off = 2131231011;
        public static int ic_video_off_purple = 2131231012;
        public static int ic_video_on = 2131231013;
        public static int label_bg = 2131231014;
        public static int launch_background = 2131231015;
        public static int logo_axionic = 2131231016;
        public static int mic_on_off = 2131231035;
        public static int outlined_box = 2131231060;
        public static int oval_container_particiapnt_item = 2131231061;
        public static int overlay_rounded = 2131231062;
        public static int pip_mic_off = 2131231063;
        public static int pip_mic_on = 2131231064;
        public static int purple_bg = 2131231066;
        public static int roundded_corner_image = 2131231067;
        public static int rounded_background = 2131231068;
        public static int rounded_borders_white = 2131231069;
        public static int rounded_bottom_sheet = 2131231070;
        public static int rounded_button = 2131231071;
        public static int rounded_corners = 2131231072;
        public static int rounded_dialog = 2131231073;
        public static int rounded_name_background = 2131231074;
        public static int rounded_rectangle = 2131231075;
        public static int shape_circle_blue = 2131231076;
        public static int top_rounded_rectangle = 2131231081;

        private drawable() {
        }
    }

    public static final class font {
        public static int noto_kufi_bold = 2131296256;
        public static int noto_kufi_regular = 2131296257;
        public static int roboto_bold = 2131296258;
        public static int roboto_regular = 2131296260;

        private font() {
        }
    }

    public static final class id {
        public static int acceptButton = 2131361807;
        public static int actionButton = 2131361842;
        public static int callerName = 2131361901;
        public static int callingText = 2131361902;
        public static int domain = 2131361959;
        public static int group = 2131362058;
        public static int hangupButton = 2131362062;
        public static int ic_back = 2131362069;
        public static int imageView3 = 2131362078;
        public static int profilePic = 2131362204;
        public static int profilePicPIP = 2131362205;
        public static int userProfile = 2131362355;
        public static int userProfilePIP = 2131362356;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_incoming_call = 2131558428;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int launcher_icon = 2131689473;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int mycert = 2131820545;
        public static int network_security_config = 2131820546;
        public static int test_sound = 2131820547;

        private raw() {
        }
    }

    public static final class string {
        public static int add_participants = 2131886112;
        public static int add_people = 2131886113;
        public static int app_name = 2131886115;
        public static int audio_calling = 2131886117;
        public static int bluetooth = 2131886118;
        public static int call_accept = 2131886121;
        public static int call_decline = 2131886122;
        public static int calling = 2131886130;
        public static int calling_via = 2131886131;
        public static int cancel = 2131886132;
        public static int chat = 2131886136;
        public static int coming_soon = 2131886139;
        public static int consent_message_call = 2131886158;
        public static int consent_message_meeting = 2131886159;
        public static int currently_in_this_call = 2131886162;
        public static int default_web_client_id = 2131886163;
        public static int device = 2131886164;
        public static int dialpad = 2131886165;
        public static int dummy_button = 2131886166;
        public static int dummy_content = 2131886167;
        public static int end_meeting_for_all = 2131886168;
        public static int firebase_database_url = 2131886231;
        public static int for_switching_camera = 2131886232;
        public static int gcm_defaultSenderId = 2131886233;
        public static int google_api_key = 2131886234;
        public static int google_app_id = 2131886235;
        public static int google_crash_reporting_api_key = 2131886236;
        public static int google_storage_bucket = 2131886237;
        public static int group_calling = 2131886238;
        public static int hold = 2131886240;
        public static int hold_message = 2131886241;
        public static int join_meeting = 2131886244;
        public static int leave_meeting = 2131886246;
        public static int mic_off = 2131886283;
        public static int mic_on = 2131886284;
        public static int mute_user = 2131886321;
        public static int no_data_found = 2131886322;
        public static int not_in_this_call = 2131886323;
        public static int ok = 2131886325;
        public static int on_hold = 2131886326;
        public static int participants = 2131886327;
        public static int participants_selected = 2131886328;
        public static int project_id = 2131886335;
        public static int record_dialog_message = 2131886336;
        public static int recording_Saved = 2131886337;
        public static int recording_started = 2131886338;
        public static int recording_started_by = 2131886339;
        public static int restore = 2131886340;
        public static int search_for_participants = 2131886341;
        public static int send_request = 2131886343;
        public static int speaker = 2131886344;
        public static int start_recording = 2131886345;
        public static int stop_recording = 2131886347;
        public static int suggestions = 2131886348;
        public static int tentative = 2131886350;
        public static int title_activity_incoming_call = 2131886351;
        public static int video_calling = 2131886362;
        public static int video_off = 2131886363;
        public static int video_on = 2131886364;
        public static int waiting_for_others_to_join = 2131886365;
        public static int yes = 2131886366;

        private string() {
        }
    }

    public static final class style {
        public static int ActionbarStyle = 2131951616;
        public static int AppBottomSheetDialogTheme = 2131951625;
        public static int AppModalStyle = 2131951626;
        public static int AppTheme = 2131951627;
        public static int AppTheme_FullScreenDialog = 2131951628;
        public static int LaunchTheme = 2131951928;
        public static int NormalTheme = 2131951948;
        public static int RlCallActionButtonStyle = 2131951994;
        public static int RlCallActionsStyle = 2131951995;
        public static int ThemeOverlay_Android_FullscreenContainer = 2131952303;
        public static int Theme_Android = 2131952199;
        public static int Theme_Android_Fullscreen = 2131952200;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131952222;
        public static int TvCallAction = 2131952405;
        public static int TvCallHeader = 2131952406;
        public static int TvLabelStyle = 2131952407;
        public static int TvTitleBlackStyle = 2131952408;
        public static int TvTitleStyle = 2131952409;
        public static int Widget_Theme_Android_ActionBar_Fullscreen = 2131952759;
        public static int Widget_Theme_Android_ButtonBar_Fullscreen = 2131952760;
        public static int popupOverflowMenu = 2131952761;
        public static int rectangularImageViewRounded = 2131952762;
        public static int roundedImageViewRounded = 2131952763;

        private style() {
        }
    }

    public static final class styleable {
        public static int FullscreenAttrs_fullscreenBackgroundColor;
        public static int FullscreenAttrs_fullscreenTextColor = 1;
        public static int[] FullscreenAttrs = {R.attr.fullscreenBackgroundColor, R.attr.fullscreenTextColor};

        private styleable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132082691;

        private xml() {
        }
    }
}

package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968626;
        public static int font = 2130969030;
        public static int fontProviderAuthority = 2130969032;
        public static int fontProviderCerts = 2130969033;
        public static int fontProviderFetchStrategy = 2130969035;
        public static int fontProviderFetchTimeout = 2130969036;
        public static int fontProviderPackage = 2130969037;
        public static int fontProviderQuery = 2130969038;
        public static int fontStyle = 2130969040;
        public static int fontVariationSettings = 2130969041;
        public static int fontWeight = 2130969042;
        public static int ttcIndex = 2130969687;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100255;
        public static int notification_icon_bg_color = 2131100256;
        public static int ripple_material_light = 2131100269;
        public static int secondary_text_default_material_light = 2131100271;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165279;
        public static int compat_button_inset_vertical_material = 2131165280;
        public static int compat_button_padding_horizontal_material = 2131165281;
        public static int compat_button_padding_vertical_material = 2131165282;
        public static int compat_control_corner_material = 2131165283;
        public static int compat_notification_large_icon_max_height = 2131165284;
        public static int compat_notification_large_icon_max_width = 2131165285;
        public static int notification_action_icon_size = 2131165788;
        public static int notification_action_text_size = 2131165789;
        public static int notification_big_circle_margin = 2131165790;
        public static int notification_content_margin_start = 2131165791;
        public static int notification_large_icon_height = 2131165792;
        public static int notification_large_icon_width = 2131165793;
        public static int notification_main_column_padding_top = 2131165794;
        public static int notification_media_narrow_margin = 2131165795;
        public static int notification_right_icon_size = 2131165796;
        public static int notification_right_side_padding_top = 2131165797;
        public static int notification_small_icon_background_padding = 2131165798;
        public static int notification_small_icon_size_as_large = 2131165799;
        public static int notification_subtext_size = 2131165800;
        public static int notification_top_pad = 2131165801;
        public static int notification_top_pad_large_text = 2131165802;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231047;
        public static int notification_bg = 2131231048;
        public static int notification_bg_low = 2131231049;
        public static int notification_bg_low_normal = 2131231050;
        public static int notification_bg_low_pressed = 2131231051;
        public static int notification_bg_normal = 2131231052;
        public static int notification_bg_normal_pressed = 2131231053;
        public static int notification_icon_background = 2131231054;
        public static int notification_template_icon_bg = 2131231056;
        public static int notification_template_icon_low_bg = 2131231057;
        public static int notification_tile_bg = 2131231058;
        public static int notify_panel_notification_icon_bg = 2131231059;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361851;
        public static int action_divider = 2131361853;
        public static int action_image = 2131361856;
        public static int action_text = 2131361864;
        public static int actions = 2131361865;
        public static int async = 2131361882;
        public static int blocking = 2131361891;
        public static int chronometer = 2131361919;
        public static int forever = 2131362050;
        public static int icon = 2131362070;
        public static int icon_group = 2131362072;
        public static int info = 2131362084;
        public static int italic = 2131362088;
        public static int line1 = 2131362100;
        public static int line3 = 2131362101;
        public static int normal = 2131362177;
        public static int notification_background = 2131362178;
        public static int notification_main_column = 2131362179;
        public static int notification_main_column_container = 2131362180;
        public static int right_icon = 2131362218;
        public static int right_side = 2131362219;
        public static int tag_transition_group = 2131362300;
        public static int tag_unhandled_key_event_manager = 2131362301;
        public static int tag_unhandled_key_listeners = 2131362302;
        public static int text = 2131362308;
        public static int text2 = 2131362309;
        public static int time = 2131362328;
        public static int title = 2131362329;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427385;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558514;
        public static int notification_action_tombstone = 2131558515;
        public static int notification_template_custom_big = 2131558522;
        public static int notification_template_icon_group = 2131558523;
        public static int notification_template_part_chronometer = 2131558527;
        public static int notification_template_part_time = 2131558528;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886346;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952122;
        public static int TextAppearance_Compat_Notification_Info = 2131952123;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952125;
        public static int TextAppearance_Compat_Notification_Time = 2131952128;
        public static int TextAppearance_Compat_Notification_Title = 2131952130;
        public static int Widget_Compat_NotificationActionContainer = 2131952484;
        public static int Widget_Compat_NotificationActionText = 2131952485;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, R.attr.alpha, 2130969136};
        public static int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 2130969034, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969039};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}

package androidx.core;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int alpha = 2130903043;
      public static final int font = 2130903045;
      public static final int fontProviderAuthority = 2130903046;
      public static final int fontProviderCerts = 2130903047;
      public static final int fontProviderFetchStrategy = 2130903048;
      public static final int fontProviderFetchTimeout = 2130903049;
      public static final int fontProviderPackage = 2130903050;
      public static final int fontProviderQuery = 2130903051;
      public static final int fontStyle = 2130903052;
      public static final int fontVariationSettings = 2130903053;
      public static final int fontWeight = 2130903054;
      public static final int ttcIndex = 2130903076;

      private attr() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131034142;
      public static final int notification_icon_bg_color = 2131034143;
      public static final int ripple_material_light = 2131034145;
      public static final int secondary_text_default_material_light = 2131034146;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131099656;
      public static final int compat_button_inset_vertical_material = 2131099657;
      public static final int compat_button_padding_horizontal_material = 2131099658;
      public static final int compat_button_padding_vertical_material = 2131099659;
      public static final int compat_control_corner_material = 2131099660;
      public static final int compat_notification_large_icon_max_height = 2131099661;
      public static final int compat_notification_large_icon_max_width = 2131099662;
      public static final int notification_action_icon_size = 2131099669;
      public static final int notification_action_text_size = 2131099670;
      public static final int notification_big_circle_margin = 2131099671;
      public static final int notification_content_margin_start = 2131099672;
      public static final int notification_large_icon_height = 2131099673;
      public static final int notification_large_icon_width = 2131099674;
      public static final int notification_main_column_padding_top = 2131099675;
      public static final int notification_media_narrow_margin = 2131099676;
      public static final int notification_right_icon_size = 2131099677;
      public static final int notification_right_side_padding_top = 2131099678;
      public static final int notification_small_icon_background_padding = 2131099679;
      public static final int notification_small_icon_size_as_large = 2131099680;
      public static final int notification_subtext_size = 2131099681;
      public static final int notification_top_pad = 2131099682;
      public static final int notification_top_pad_large_text = 2131099683;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131165346;
      public static final int notification_bg = 2131165347;
      public static final int notification_bg_low = 2131165348;
      public static final int notification_bg_low_normal = 2131165349;
      public static final int notification_bg_low_pressed = 2131165350;
      public static final int notification_bg_normal = 2131165351;
      public static final int notification_bg_normal_pressed = 2131165352;
      public static final int notification_icon_background = 2131165353;
      public static final int notification_template_icon_bg = 2131165354;
      public static final int notification_template_icon_low_bg = 2131165355;
      public static final int notification_tile_bg = 2131165356;
      public static final int notify_panel_notification_icon_bg = 2131165357;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action_container = 2131230724;
      public static final int action_divider = 2131230725;
      public static final int action_image = 2131230726;
      public static final int action_text = 2131230727;
      public static final int actions = 2131230728;
      public static final int async = 2131230736;
      public static final int blocking = 2131230737;
      public static final int chronometer = 2131230755;
      public static final int forever = 2131230787;
      public static final int icon = 2131230795;
      public static final int icon_group = 2131230796;
      public static final int info = 2131230797;
      public static final int italic = 2131230798;
      public static final int line1 = 2131230801;
      public static final int line3 = 2131230802;
      public static final int normal = 2131230805;
      public static final int notification_background = 2131230806;
      public static final int notification_main_column = 2131230807;
      public static final int notification_main_column_container = 2131230808;
      public static final int right_icon = 2131230824;
      public static final int right_side = 2131230825;
      public static final int tag_transition_group = 2131230833;
      public static final int tag_unhandled_key_event_manager = 2131230834;
      public static final int tag_unhandled_key_listeners = 2131230835;
      public static final int text = 2131230836;
      public static final int text2 = 2131230837;
      public static final int time = 2131230838;
      public static final int title = 2131230839;

      private id() {
      }
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131296257;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131361807;
      public static final int notification_action_tombstone = 2131361808;
      public static final int notification_template_custom_big = 2131361809;
      public static final int notification_template_icon_group = 2131361810;
      public static final int notification_template_part_chronometer = 2131361811;
      public static final int notification_template_part_time = 2131361812;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131492888;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131558403;
      public static final int TextAppearance_Compat_Notification_Info = 2131558404;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131558405;
      public static final int TextAppearance_Compat_Notification_Time = 2131558406;
      public static final int TextAppearance_Compat_Notification_Title = 2131558407;
      public static final int Widget_Compat_NotificationActionContainer = 2131558410;
      public static final int Widget_Compat_NotificationActionText = 2131558411;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903043};
      public static final int ColorStateListItem_alpha = 2;
      public static final int ColorStateListItem_android_alpha = 1;
      public static final int ColorStateListItem_android_color = 0;
      public static final int[] FontFamily = new int[]{2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051};
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903045, 2130903052, 2130903053, 2130903054, 2130903076};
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
      public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      public static final int[] GradientColorItem = new int[]{16843173, 16844052};
      public static final int GradientColorItem_android_color = 0;
      public static final int GradientColorItem_android_offset = 1;
      public static final int GradientColor_android_centerColor = 7;
      public static final int GradientColor_android_centerX = 3;
      public static final int GradientColor_android_centerY = 4;
      public static final int GradientColor_android_endColor = 1;
      public static final int GradientColor_android_endX = 10;
      public static final int GradientColor_android_endY = 11;
      public static final int GradientColor_android_gradientRadius = 5;
      public static final int GradientColor_android_startColor = 0;
      public static final int GradientColor_android_startX = 8;
      public static final int GradientColor_android_startY = 9;
      public static final int GradientColor_android_tileMode = 6;
      public static final int GradientColor_android_type = 2;

      private styleable() {
      }
   }
}

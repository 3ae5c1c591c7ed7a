package com.weltetia.res;

/**
 * Integer resource ids, one nested class per resource type. Most are compile-time constants. The
 * blank finals set in static blocks are not, so other classes read them at run time and cannot use
 * them as switch case labels or annotation values.
 */
public final class R {
  /**
   * All color ids here start with 0x7f06 and no two are equal.
   */
  public static final class color {
    public static final int c_F0F2F5 = 0x7f060172;
    public static final int catalyst_redbox_background = 0x7f0601e8;
    public static final int colorAccent = 0x7f0601ea;
    public static final int colorPrimary = 0x7f0601eb;
    public static final int colorPrimaryDark = 0x7f0601ec;
    /**
     * Blank final: its only assignment is in the static block below. None, or two, would fail to
     * compile.
     */
    public static final int jdreact_common_textview_bg_color;
    public static final int jdreact_common_title_text_color = 0x7f06023e;
    public static final int notification_action_color_filter = 0x7f060289;
    public static final int notification_icon_bg_color = 0x7f06028a;
    public static final int ripple_material_light = 0x7f06029e;
    public static final int secondary_text_default_material_light = 0x7f0602a3;

    static {
      // 0x7f06023d is one below jdreact_common_title_text_color at 0x7f06023e.
      jdreact_common_textview_bg_color = 0x7f06023d;
    }
  }

  /**
   * All string ids here start with 0x7f10 and no two are equal.
   */
  public static final class string {
    public static final int adjustable_description = 0x7f100020;
    public static final int app_name = 0x7f100026;
    public static final int catalyst_copy_button = 0x7f10002d;
    public static final int catalyst_debugjs = 0x7f10002e;
    public static final int catalyst_debugjs_nuclide = 0x7f10002f;
    public static final int catalyst_debugjs_nuclide_failure = 0x7f100030;
    public static final int catalyst_debugjs_off = 0x7f100031;
    public static final int catalyst_dismiss_button = 0x7f100032;
    public static final int catalyst_element_inspector = 0x7f100033;
    public static final int catalyst_heap_capture = 0x7f100034;
    public static final int catalyst_hot_module_replacement = 0x7f100035;
    public static final int catalyst_hot_module_replacement_off = 0x7f100036;
    public static final int catalyst_jsload_error = 0x7f100037;
    public static final int catalyst_live_reload = 0x7f100038;
    public static final int catalyst_live_reload_off = 0x7f100039;
    public static final int catalyst_loading_from_url = 0x7f10003a;
    public static final int catalyst_perf_monitor = 0x7f10003b;
    public static final int catalyst_perf_monitor_off = 0x7f10003c;
    public static final int catalyst_poke_sampling_profiler = 0x7f10003d;
    public static final int catalyst_reload_button = 0x7f10003e;
    public static final int catalyst_reloadjs = 0x7f10003f;
    public static final int catalyst_remotedbg_error = 0x7f100040;
    public static final int catalyst_remotedbg_message = 0x7f100041;
    public static final int catalyst_report_button = 0x7f100042;
    public static final int catalyst_settings = 0x7f100043;
    public static final int catalyst_settings_title = 0x7f100044;
    public static final int header_description = 0x7f100074;
    public static final int image_button_description = 0x7f10007e;
    public static final int image_description = 0x7f10007f;
    /**
     * Left blank like the color above, so a caller reads 0x7f10008a from this field instead of
     * copying the number into its own code.
     */
    public static final int jdreact_net_load;
    public static final int link_description = 0x7f10008f;
    public static final int search_description = 0x7f100101;
    public static final int status_bar_notification_info_overflow = 0x7f10012a;

    static {
      jdreact_net_load = 0x7f10008a;
    }
  }

  /**
   * All drawable ids here start with 0x7f08 and no two are equal.
   */
  public static final class drawable {
    public static final int activity_background = 0x7f08005c;
    public static final int common_title_back_normal = 0x7f0801cd;
    public static final int common_title_back_selected = 0x7f0801ce;
    public static final int common_title_back_selector = 0x7f0801cf;
    public static final int jdreact_bg_top = 0x7f080275;
    public static final int jdreact_debug_icon;
    public static final int jdreact_debug_lock = 0x7f08027c;
    public static final int jdreact_load_circle = 0x7f08027d;
    public static final int jdreact_load_logo = 0x7f08027e;
    public static final int jdreact_progress_small = 0x7f08027f;
    public static final int notification_action_background = 0x7f080364;
    public static final int notification_bg = 0x7f080365;
    public static final int notification_bg_low = 0x7f080366;
    public static final int notification_bg_low_normal = 0x7f080367;
    public static final int notification_bg_low_pressed = 0x7f080368;
    public static final int notification_bg_normal = 0x7f080369;
    public static final int notification_bg_normal_pressed = 0x7f08036a;
    public static final int notification_icon_background = 0x7f08036b;
    public static final int notification_template_icon_bg = 0x7f08036c;
    public static final int notification_template_icon_low_bg = 0x7f08036d;
    public static final int notification_tile_bg = 0x7f08036e;
    public static final int notify_panel_notification_icon_bg = 0x7f08036f;
    public static final int redbox_top_border_background = 0x7f080385;

    static {
      // 0x7f08027b is one below jdreact_debug_lock, which keeps the jdreact_debug ids consecutive.
      jdreact_debug_icon = 0x7f08027b;
    }
  }

  /**
   * All layout ids here start with 0x7f0c and no two are equal.
   */
  public static final class layout {
    public static final int custom_dialog = 0x7f0c004b;
    public static final int dev_loading_view = 0x7f0c005b;
    public static final int en_floating_view;
    public static final int fps_view = 0x7f0c0060;
    public static final int jdreactnative_layout_common;
    public static final int jdreactnative_layout_main;
    public static final int notification_action = 0x7f0c00d8;
    public static final int notification_action_tombstone = 0x7f0c00d9;
    public static final int notification_template_custom_big = 0x7f0c00da;
    public static final int notification_template_icon_group = 0x7f0c00db;
    public static final int notification_template_part_chronometer = 0x7f0c00dc;
    public static final int notification_template_part_time = 0x7f0c00dd;
    public static final int redbox_item_frame = 0x7f0c00e1;
    public static final int redbox_item_title = 0x7f0c00e2;
    public static final int redbox_view = 0x7f0c00e3;

    static {
      // These three are not constant expressions, so a switch over layout ids cannot list them as
      // case labels.
      en_floating_view = 0x7f0c005d;
      jdreactnative_layout_common = 0x7f0c008c;
      jdreactnative_layout_main = 0x7f0c008d;
    }
  }

  /**
   * All view ids here start with 0x7f09 and no two are equal. Values rise in the text order of the
   * names.
   */
  public static final class id {
    public static final int accessibility_action_clickable_span = 0x7f090012;
    public static final int accessibility_custom_action_0 = 0x7f090013;
    public static final int accessibility_custom_action_1 = 0x7f090014;
    /**
     * The order is by text, not by number: _1 is 0x7f090014, _10 is 0x7f090015, and _2 comes only
     * after _19, at 0x7f09001f.
     */
    public static final int accessibility_custom_action_10 = 0x7f090015;
    public static final int accessibility_custom_action_11 = 0x7f090016;
    public static final int accessibility_custom_action_12 = 0x7f090017;
    public static final int accessibility_custom_action_13 = 0x7f090018;
    public static final int accessibility_custom_action_14 = 0x7f090019;
    public static final int accessibility_custom_action_15 = 0x7f09001a;
    public static final int accessibility_custom_action_16 = 0x7f09001b;
    public static final int accessibility_custom_action_17 = 0x7f09001c;
    public static final int accessibility_custom_action_18 = 0x7f09001d;
    public static final int accessibility_custom_action_19 = 0x7f09001e;
    public static final int accessibility_custom_action_2 = 0x7f09001f;
    public static final int accessibility_custom_action_20 = 0x7f090020;
    public static final int accessibility_custom_action_21 = 0x7f090021;
    public static final int accessibility_custom_action_22 = 0x7f090022;
    public static final int accessibility_custom_action_23 = 0x7f090023;
    public static final int accessibility_custom_action_24 = 0x7f090024;
    public static final int accessibility_custom_action_25 = 0x7f090025;
    public static final int accessibility_custom_action_26 = 0x7f090026;
    public static final int accessibility_custom_action_27 = 0x7f090027;
    public static final int accessibility_custom_action_28 = 0x7f090028;
    public static final int accessibility_custom_action_29 = 0x7f090029;
    public static final int accessibility_custom_action_3 = 0x7f09002a;
    public static final int accessibility_custom_action_30 = 0x7f09002b;
    public static final int accessibility_custom_action_31 = 0x7f09002c;
    public static final int accessibility_custom_action_4 = 0x7f09002d;
    public static final int accessibility_custom_action_5 = 0x7f09002e;
    public static final int accessibility_custom_action_6 = 0x7f09002f;
    public static final int accessibility_custom_action_7 = 0x7f090030;
    public static final int accessibility_custom_action_8 = 0x7f090031;
    public static final int accessibility_custom_action_9 = 0x7f090032;
    public static final int accessibility_hint = 0x7f090033;
    public static final int accessibility_role = 0x7f090034;
    public static final int action_container = 0x7f09003c;
    public static final int action_divider = 0x7f09003e;
    public static final int action_image = 0x7f09003f;
    public static final int action_text = 0x7f090045;
    public static final int actions = 0x7f09004a;
    public static final int async = 0x7f090067;
    public static final int blocking = 0x7f090073;
    public static final int catalyst_redbox_title = 0x7f0900a3;
    public static final int chronometer = 0x7f0900b1;
    public static final int dialog_button = 0x7f0900e1;
    public static final int forever = 0x7f090139;
    public static final int fps_text = 0x7f09013b;
    public static final int fragment_container_view_tag = 0x7f09013d;
    /**
     * Assigned in the static block. The first read of any field in id runs that block.
     */
    public static final int icon;
    public static final int icon_group = 0x7f090166;
    public static final int img_lock = 0x7f09016f;
    public static final int info = 0x7f090172;
    public static final int italic = 0x7f090177;
    public static final int line1 = 0x7f0901f2;
    public static final int line3 = 0x7f0901f3;
    public static final int llBtnBack = 0x7f0901fa;
    public static final int ll_jdreact_debug_lock;
    public static final int main;
    public static final int normal = 0x7f090245;
    public static final int notification_background = 0x7f090247;
    public static final int notification_main_column = 0x7f090248;
    public static final int notification_main_column_container = 0x7f090249;
    public static final int parent;
    public static final int reactRootViewHolder;
    public static final int reactTitle;
    public static final int react_test_id = 0x7f090280;
    public static final int right_icon = 0x7f090292;
    public static final int right_side = 0x7f090293;
    public static final int rlTop;
    public static final int rn_frame_file = 0x7f090298;
    public static final int rn_frame_method = 0x7f090299;
    public static final int rn_redbox_copy_button = 0x7f09029a;
    public static final int rn_redbox_dismiss_button = 0x7f09029b;
    public static final int rn_redbox_line_separator = 0x7f09029c;
    public static final int rn_redbox_loading_indicator = 0x7f09029d;
    public static final int rn_redbox_reload_button = 0x7f09029e;
    public static final int rn_redbox_report_button = 0x7f09029f;
    public static final int rn_redbox_report_label = 0x7f0902a0;
    public static final int rn_redbox_stack = 0x7f0902a1;
    public static final int tag_accessibility_actions = 0x7f090303;
    public static final int tag_accessibility_clickable_spans = 0x7f090304;
    public static final int tag_accessibility_heading = 0x7f090305;
    public static final int tag_accessibility_pane_title = 0x7f090306;
    public static final int tag_screen_reader_focusable = 0x7f090307;
    public static final int tag_transition_group = 0x7f090308;
    public static final int tag_unhandled_key_event_manager = 0x7f090309;
    public static final int tag_unhandled_key_listeners = 0x7f09030a;
    public static final int text = 0x7f09030f;
    public static final int text2 = 0x7f090310;
    public static final int text_view;
    public static final int time = 0x7f09031d;
    public static final int title = 0x7f090324;
    public static final int view_tag_instance_handle = 0x7f090385;
    public static final int view_tag_native_id = 0x7f090386;
    public static final int visible_removing_fragment_view_tag = 0x7f09038b;

    static {
      // 0x7f090165 is one below icon_group at 0x7f090166. The seven assignments after it use the
      // same 0x7f09 range.
      icon = 0x7f090165;
      ll_jdreact_debug_lock = 0x7f090200;
      main = 0x7f090212;
      parent = 0x7f090255;
      reactRootViewHolder = 0x7f09027e;
      reactTitle = 0x7f09027f;
      rlTop = 0x7f090296;
      text_view = 0x7f090318;
    }
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f0700a6;
    public static final int compat_button_inset_vertical_material = 0x7f0700a7;
    public static final int compat_button_padding_horizontal_material = 0x7f0700a8;
    public static final int compat_button_padding_vertical_material = 0x7f0700a9;
    public static final int compat_control_corner_material = 0x7f0700aa;
    public static final int compat_notification_large_icon_max_height = 0x7f0700ab;
    public static final int compat_notification_large_icon_max_width = 0x7f0700ac;
    /**
     * The only blank dimen. Its value is set in the static block below.
     */
    public static final int jdreact_progressbar_size;
    public static final int notification_action_icon_size = 0x7f0701c2;
    public static final int notification_action_text_size = 0x7f0701c3;
    public static final int notification_big_circle_margin = 0x7f0701c4;
    public static final int notification_content_margin_start = 0x7f0701c5;
    public static final int notification_large_icon_height = 0x7f0701c6;
    public static final int notification_large_icon_width = 0x7f0701c7;
    public static final int notification_main_column_padding_top = 0x7f0701c8;
    public static final int notification_media_narrow_margin = 0x7f0701c9;
    public static final int notification_right_icon_size = 0x7f0701ca;
    public static final int notification_right_side_padding_top = 0x7f0701cb;
    public static final int notification_small_icon_background_padding = 0x7f0701cc;
    public static final int notification_small_icon_size_as_large = 0x7f0701cd;
    public static final int notification_subtext_size = 0x7f0701ce;
    public static final int notification_top_pad = 0x7f0701cf;
    public static final int notification_top_pad_large_text = 0x7f0701d0;

    static {
      // 0x7f070129 falls between the compat ids and the notification ids, so it is unique in this
      // class.
      jdreact_progressbar_size = 0x7f070129;
    }
  }
}

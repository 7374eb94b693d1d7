/*
 * Holds identifiers for layout resources, such as those passed to a layout inflater or to
 * setContentView. All values are in the 0x7f0d0000 range and are declared in ascending numeric
 * order. Five fields are blank finals filled in by the static initializer; the rest are constants.
 * The private constructor keeps the class from being instantiated.
 */
package com.norvinor.core;

public final class R$layout {
    public static final int abc_action_bar_title_item = 0x7f0d0000;
    public static final int abc_action_bar_up_container = 0x7f0d0001;
    public static final int abc_action_menu_item_layout = 0x7f0d0002;
    public static final int abc_action_menu_layout = 0x7f0d0003;
    public static final int abc_action_mode_bar = 0x7f0d0004;
    public static final int abc_action_mode_close_item_material = 0x7f0d0005;
    public static final int abc_activity_chooser_view = 0x7f0d0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0d0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0d0008;
    public static final int abc_alert_dialog_material = 0x7f0d0009;
    public static final int abc_alert_dialog_title_material = 0x7f0d000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0d000b;
    public static final int abc_dialog_title_material = 0x7f0d000c;
    /**
     * A blank final set to 0x7f0d000d in the static initializer, filling the single step between
     * abc_dialog_title_material (0x7f0d000c) and abc_expanded_menu_layout (0x7f0d000e). Because it
     * is not a compile-time constant, it cannot be used as a switch case label.
     */
    public static final int abc_empty_layout;
    public static final int abc_expanded_menu_layout = 0x7f0d000e;
    public static final int abc_list_menu_item_checkbox = 0x7f0d000f;
    public static final int abc_list_menu_item_icon = 0x7f0d0010;
    public static final int abc_list_menu_item_layout = 0x7f0d0011;
    public static final int abc_list_menu_item_radio = 0x7f0d0012;
    /**
     * abc_loading_layout and abc_net_error_layout get 0x7f0d0013 and 0x7f0d0014 from the static
     * initializer, continuing the run after abc_list_menu_item_radio at 0x7f0d0012.
     */
    public static final int abc_loading_layout;
    public static final int abc_net_error_layout;
    public static final int abc_popup_menu_header_item_layout = 0x7f0d0015;
    public static final int abc_popup_menu_item_layout = 0x7f0d0016;
    public static final int abc_screen_content_include = 0x7f0d0017;
    public static final int abc_screen_simple = 0x7f0d0018;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0019;
    public static final int abc_screen_toolbar = 0x7f0d001a;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0d001b;
    public static final int abc_search_view = 0x7f0d001c;
    public static final int abc_select_dialog_material = 0x7f0d001d;
    public static final int abc_tooltip = 0x7f0d001e;
    /**
     * The numbering jumps here: abc_tooltip is 0x7f0d001e, activity_shadow_sample 0x7f0d0066,
     * activity_text_sample 0x7f0d006a, then design_bottom_navigation_item 0x7f0d00a3. Layout
     * identifiers therefore cannot be derived from one another by arithmetic.
     */
    public static final int activity_shadow_sample;
    public static final int activity_text_sample;
    public static final int design_bottom_navigation_item = 0x7f0d00a3;
    public static final int design_bottom_sheet_dialog = 0x7f0d00a4;
    public static final int design_layout_snackbar = 0x7f0d00a5;
    public static final int design_layout_snackbar_include = 0x7f0d00a6;
    public static final int design_layout_tab_icon = 0x7f0d00a7;
    public static final int design_layout_tab_text = 0x7f0d00a8;
    /**
     * Shares its name with R$id.design_menu_item_action_area but not its value. This one,
     * 0x7f0d00a9, names a layout to inflate, while the other, 0x7f0a0244, names a view id, and
     * each must go to the matching kind of call.
     */
    public static final int design_menu_item_action_area = 0x7f0d00a9;
    public static final int design_navigation_item = 0x7f0d00aa;
    public static final int design_navigation_item_header = 0x7f0d00ab;
    public static final int design_navigation_item_separator = 0x7f0d00ac;
    public static final int design_navigation_item_subheader = 0x7f0d00ad;
    public static final int design_navigation_menu = 0x7f0d00ae;
    public static final int design_navigation_menu_item = 0x7f0d00af;
    public static final int design_text_input_password_icon = 0x7f0d00b0;
    public static final int include_white_theme_status_bar_layout = 0x7f0d00ea;
    public static final int include_white_theme_tool_bar_content_layout = 0x7f0d00eb;
    public static final int include_white_theme_toolbar_layout = 0x7f0d00ec;
    public static final int mtrl_layout_snackbar = 0x7f0d0275;
    public static final int mtrl_layout_snackbar_include = 0x7f0d0276;
    public static final int notification_action = 0x7f0d0279;
    public static final int notification_action_tombstone = 0x7f0d027a;
    public static final int notification_media_action = 0x7f0d027c;
    public static final int notification_media_cancel_action = 0x7f0d027d;
    public static final int notification_template_big_media = 0x7f0d027e;
    public static final int notification_template_big_media_custom = 0x7f0d027f;
    public static final int notification_template_big_media_narrow = 0x7f0d0280;
    public static final int notification_template_big_media_narrow_custom = 0x7f0d0281;
    public static final int notification_template_custom_big = 0x7f0d0282;
    public static final int notification_template_icon_group = 0x7f0d0283;
    public static final int notification_template_lines_media = 0x7f0d0284;
    public static final int notification_template_media = 0x7f0d0285;
    public static final int notification_template_media_custom = 0x7f0d0286;
    public static final int notification_template_part_chronometer = 0x7f0d0287;
    public static final int notification_template_part_time = 0x7f0d0288;
    public static final int select_dialog_item_material = 0x7f0d028e;
    public static final int select_dialog_multichoice_material = 0x7f0d028f;
    public static final int select_dialog_singlechoice_material = 0x7f0d0290;
    public static final int support_simple_spinner_dropdown_item = 0x7f0d0294;

    static {
        // Runs once at class initialization and gives each of the five blank finals its literal
        // value. Their order here does not matter because no assignment depends on another.
        abc_empty_layout = 0x7f0d000d;
        abc_loading_layout = 0x7f0d0013;
        abc_net_error_layout = 0x7f0d0014;
        activity_shadow_sample = 0x7f0d0066;
        activity_text_sample = 0x7f0d006a;
    }

    /**
     * Private and empty, so the class serves only as a holder of static fields.
     */
    private R$layout() {}
}

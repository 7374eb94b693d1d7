/*
 * Maps layout names to fixed int values. R$layout has 713 public static final int fields, one per
 * name, plus a private constructor, so code reads a value by naming the field, as in
 * R$layout.activity_about, and never makes an instance. Every value shares the high 16 bits
 * 0x7f0d. The low 16 bits start at 0x0000 on the first field and rise by one per field to 0x02c8
 * on the last, while the names run in sorted order. Because each initializer is a constant
 * expression, the Java compiler copies these values into any class that reads them, so callers see
 * a changed value only after they are recompiled.
 */
package com.norvinor.website;

/**
 * Declared final, so no subclass can exist to add fields or to hide these ones behind same-named
 * fields. Together with the private constructor at the end, this leaves the class usable only
 * through its static fields.
 */
public final class R$layout {
    /**
     * This is the lowest value: 0x7f0d0000 is 2131558400 in decimal. The top byte 0x7f leaves the
     * int sign bit clear, so every value here is positive. With the last value at 0x7f0d02c8, the
     * whole set lies between 2131558400 and 2131559112 inclusive, and none of them is 0. This
     * field opens a run of 31 names beginning abc_, which ends at abc_tooltip with low part
     * 0x001e, or 30.
     */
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
    /**
     * The low part 0x000b is 11, which makes this the twelfth field. Throughout the class, the low
     * 16 bits of a value equal the number of fields declared before it, so a field's position and
     * its value can each be worked out from the other.
     */
    public static final int abc_cascading_menu_item_layout = 0x7f0d000b;
    public static final int abc_dialog_title_material = 0x7f0d000c;
    public static final int abc_empty_layout = 0x7f0d000d;
    public static final int abc_expanded_menu_layout = 0x7f0d000e;
    public static final int abc_list_menu_item_checkbox = 0x7f0d000f;
    public static final int abc_list_menu_item_icon = 0x7f0d0010;
    public static final int abc_list_menu_item_layout = 0x7f0d0011;
    public static final int abc_list_menu_item_radio = 0x7f0d0012;
    /**
     * abc_loading_layout sorts before abc_net_error_layout because 'l' (108) is lower than 'n'
     * (110). The names here are compared by character code, letter by letter, and the first
     * difference decides the order.
     */
    public static final int abc_loading_layout = 0x7f0d0013;
    public static final int abc_net_error_layout = 0x7f0d0014;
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
     * This starts 90 names beginning activity_, running from 0x001f to 0x0078 (31 to 120 in
     * decimal) and ending at activity_wx_h5. The starting low part, 31, matches the 31 abc_ fields
     * declared before it.
     */
    public static final int activity_about = 0x7f0d001f;
    /**
     * The values are all distinct constants, so any of them can serve as a case label in one
     * switch statement or as an annotation element value. If two fields held the same value, a
     * switch listing both would fail to compile on the duplicate label.
     */
    public static final int activity_ad = 0x7f0d0020;
    public static final int activity_agreement = 0x7f0d0021;
    public static final int activity_app_detail_xuanting = 0x7f0d0022;
    public static final int activity_app_list = 0x7f0d0023;
    public static final int activity_app_manager = 0x7f0d0024;
    public static final int activity_app_ranklist = 0x7f0d0025;
    public static final int activity_appeal_app = 0x7f0d0026;
    public static final int activity_article_detail = 0x7f0d0027;
    public static final int activity_article_list = 0x7f0d0028;
    public static final int activity_article_search = 0x7f0d0029;
    public static final int activity_at_user = 0x7f0d002a;
    /**
     * activity_bind, activity_bind_account and activity_bindmobile show the ordering rule used
     * throughout. Names compare by character code, and '_' (95) is lower than every lowercase
     * letter ('m' is 109), so the underscore form comes before activity_bindmobile. A name that is
     * the leading part of a longer name, such as activity_bind, comes first.
     */
    public static final int activity_bind = 0x7f0d002b;
    public static final int activity_bind_account = 0x7f0d002c;
    public static final int activity_bindmobile = 0x7f0d002d;
    public static final int activity_bq_mini_game_centre = 0x7f0d002e;
    public static final int activity_capture = 0x7f0d002f;
    public static final int activity_changepassword = 0x7f0d0030;
    public static final int activity_color_picker = 0x7f0d0031;
    public static final int activity_comment_detail = 0x7f0d0032;
    public static final int activity_comment_reply = 0x7f0d0033;
    public static final int activity_comment_wall = 0x7f0d0034;
    public static final int activity_company_detail = 0x7f0d0035;
    public static final int activity_container = 0x7f0d0036;
    public static final int activity_cp_detail = 0x7f0d0037;
    public static final int activity_custom = 0x7f0d0038;
    public static final int activity_demand_game = 0x7f0d0039;
    public static final int activity_demand_game_detail = 0x7f0d003a;
    public static final int activity_download = 0x7f0d003b;
    public static final int activity_download_type = 0x7f0d003c;
    /**
     * activity_dt_check follows activity_download_type because, after the shared activity_d, the
     * character 'o' (111) is lower than 't' (116).
     */
    public static final int activity_dt_check = 0x7f0d003d;
    public static final int activity_edit_article = 0x7f0d003e;
    public static final int activity_edit_mysubject = 0x7f0d003f;
    public static final int activity_edit_user_info = 0x7f0d0040;
    public static final int activity_emu_game_detail = 0x7f0d0041;
    public static final int activity_feedback = 0x7f0d0042;
    public static final int activity_file_explorer = 0x7f0d0043;
    public static final int activity_follow_list = 0x7f0d0044;
    public static final int activity_gift = 0x7f0d0045;
    public static final int activity_gift_detail = 0x7f0d0046;
    public static final int activity_gold_record = 0x7f0d0047;
    public static final int activity_goods_detail = 0x7f0d0048;
    public static final int activity_goodslist = 0x7f0d0049;
    public static final int activity_google = 0x7f0d004a;
    /**
     * The low part 0x004b is 75, so activity_h5 is the 76th field. The class has no lookup from
     * value to name. To turn a value such as 0x7f0d004b back into its field, subtract 0x7f0d0000
     * and count that many fields past the first one.
     */
    public static final int activity_h5 = 0x7f0d004b;
    public static final int activity_handle_topic_list = 0x7f0d004c;
    public static final int activity_help = 0x7f0d004d;
    public static final int activity_images = 0x7f0d004e;
    public static final int activity_install = 0x7f0d004f;
    public static final int activity_login = 0x7f0d0050;
    public static final int activity_matisse = 0x7f0d0051;
    public static final int activity_media_preview = 0x7f0d0052;
    public static final int activity_mission = 0x7f0d0053;
    public static final int activity_moderator_forbidden = 0x7f0d0054;
    public static final int activity_moderator_forbidden_user_list = 0x7f0d0055;
    public static final int activity_moderator_operation_log = 0x7f0d0056;
    public static final int activity_my_notice = 0x7f0d0057;
    public static final int activity_mysubject = 0x7f0d0058;
    public static final int activity_mysubject_detail = 0x7f0d0059;
    /**
     * 0x005a is 90, so activity_newhome has 90 fields before it: 31 abc_ names and 59 activity_
     * names.
     */
    public static final int activity_newhome = 0x7f0d005a;
    public static final int activity_newuccontent = 0x7f0d005b;
    public static final int activity_open_service = 0x7f0d005c;
    public static final int activity_order_list = 0x7f0d005d;
    public static final int activity_reply = 0x7f0d005e;
    public static final int activity_reset_pword = 0x7f0d005f;
    public static final int activity_search = 0x7f0d0060;
    public static final int activity_search_new = 0x7f0d0061;
    public static final int activity_session_description = 0x7f0d0062;
    public static final int activity_session_detail = 0x7f0d0063;
    public static final int activity_session_rules_edit = 0x7f0d0064;
    public static final int activity_setting = 0x7f0d0065;
    public static final int activity_shadow_sample = 0x7f0d0066;
    public static final int activity_smslogin = 0x7f0d0067;
    /**
     * The low part 0x0068 is 104, which makes activity_splash the 105th field of the 713.
     */
    public static final int activity_splash = 0x7f0d0068;
    public static final int activity_subject_detail = 0x7f0d0069;
    public static final int activity_text_sample = 0x7f0d006a;
    public static final int activity_topic_detail = 0x7f0d006b;
    public static final int activity_topic_draft = 0x7f0d006c;
    public static final int activity_topic_of_mine = 0x7f0d006d;
    public static final int activity_topic_reward_record = 0x7f0d006e;
    public static final int activity_topic_select = 0x7f0d006f;
    public static final int activity_unregister_account = 0x7f0d0070;
    public static final int activity_user_follow = 0x7f0d0071;
    public static final int activity_user_info = 0x7f0d0072;
    /**
     * The run activity_user_rank, activity_user_rank_change, activity_user_rank_detail and then
     * activity_user_rankinglist follows the same rules. The bare name comes first, then the
     * underscore forms, then the form that goes on with 'i', since '_' (95) is below 'i' (105).
     */
    public static final int activity_user_rank = 0x7f0d0073;
    public static final int activity_user_rank_change = 0x7f0d0074;
    public static final int activity_user_rank_detail = 0x7f0d0075;
    public static final int activity_user_rankinglist = 0x7f0d0076;
    public static final int activity_web = 0x7f0d0077;
    /**
     * This is the last activity_ field. Its low part 0x0078 is 120, so 121 fields have been
     * declared once it is counted.
     */
    public static final int activity_wx_h5 = 0x7f0d0078;
    /**
     * Two names with a shared prefix take 0x0079 and 0x007a. Three single names follow, up to
     * 0x007d, and each one sits where its leading letters place it among the a to c names.
     */
    public static final int aiwu_check_wxpay = 0x7f0d0079;
    public static final int aiwu_sdk_money_item_record = 0x7f0d007a;
    public static final int album_list_item = 0x7f0d007b;
    public static final int appdownloader_notification_layout = 0x7f0d007c;
    public static final int brvah_quick_view_load_more = 0x7f0d007d;
    /**
     * This opens a run of 35 names with one shared prefix. It covers 0x007e to 0x00a0, or 126 to
     * 160 in decimal, and ends at the name that finishes with _view_quit_game_for_horizontal.
     */
    public static final int cmgame_sdk_activity_feedback_web = 0x7f0d007e;
    public static final int cmgame_sdk_activity_h5_game_layout = 0x7f0d007f;
    public static final int cmgame_sdk_activity_lucky_draw = 0x7f0d0080;
    public static final int cmgame_sdk_activity_permission_request = 0x7f0d0081;
    public static final int cmgame_sdk_activity_recent_play = 0x7f0d0082;
    public static final int cmgame_sdk_activity_webview = 0x7f0d0083;
    public static final int cmgame_sdk_classify_tabs_layout = 0x7f0d0084;
    public static final int cmgame_sdk_dialog_dislike_custom = 0x7f0d0085;
    public static final int cmgame_sdk_dialog_game_quit = 0x7f0d0086;
    public static final int cmgame_sdk_dialog_mysterious_view = 0x7f0d0087;
    public static final int cmgame_sdk_feed_ad_item = 0x7f0d0088;
    public static final int cmgame_sdk_fragment_game_classify_tab = 0x7f0d0089;
    public static final int cmgame_sdk_game_classify_activity = 0x7f0d008a;
    public static final int cmgame_sdk_game_classify_tabs_view = 0x7f0d008b;
    public static final int cmgame_sdk_game_classify_view = 0x7f0d008c;
    public static final int cmgame_sdk_header_view = 0x7f0d008d;
    public static final int cmgame_sdk_interaction_ad_layout = 0x7f0d008e;
    public static final int cmgame_sdk_item_game_classify_grid = 0x7f0d008f;
    public static final int cmgame_sdk_item_game_grid = 0x7f0d0090;
    public static final int cmgame_sdk_item_last_play = 0x7f0d0091;
    public static final int cmgame_sdk_item_title_game_grid = 0x7f0d0092;
    public static final int cmgame_sdk_last_play_game = 0x7f0d0093;
    public static final int cmgame_sdk_layout_tab = 0x7f0d0094;
    public static final int cmgame_sdk_loading_interaction_ad_layout = 0x7f0d0095;
    public static final int cmgame_sdk_move_layout = 0x7f0d0096;
    public static final int cmgame_sdk_native_banner_layout = 0x7f0d0097;
    public static final int cmgame_sdk_native_feed_ad_layout = 0x7f0d0098;
    public static final int cmgame_sdk_popup_window_more_list = 0x7f0d0099;
    /**
     * The _hor_layout name precedes the _ver_layout name because 'h' (104) is lower than 'v'
     * (118).
     */
    public static final int cmgame_sdk_quit_game_list_hor_layout = 0x7f0d009a;
    public static final int cmgame_sdk_quit_game_list_ver_layout = 0x7f0d009b;
    public static final int cmgame_sdk_refresh_notify_view = 0x7f0d009c;
    public static final int cmgame_sdk_search_item_layout = 0x7f0d009d;
    public static final int cmgame_sdk_search_title_layout = 0x7f0d009e;
    /**
     * The name ending in layout2 follows the one ending in layout. When one name is the leading
     * part of another, the shorter one sorts first; the same rule puts item before
     * item_action_popup_window further on.
     */
    public static final int cmgame_sdk_search_title_layout2 = 0x7f0d009f;
    public static final int cmgame_sdk_view_quit_game_for_horizontal = 0x7f0d00a0;
    /**
     * container (0x00a1) and cpdetail_head (0x00a2) are single names between two prefix runs.
     * container follows the run before it because 'o' (111) beats 'm' (109) at the second
     * character, and it precedes cpdetail_head because 'o' is lower than 'p' (112).
     */
    public static final int container = 0x7f0d00a1;
    public static final int cpdetail_head = 0x7f0d00a2;
    /**
     * This starts 14 design_ names, from 0x00a3 to 0x00b0 (163 to 176), ending at
     * design_text_input_password_icon.
     */
    public static final int design_bottom_navigation_item = 0x7f0d00a3;
    public static final int design_bottom_sheet_dialog = 0x7f0d00a4;
    /**
     * design_layout_snackbar and mtrl_layout_snackbar, further on, end the same way but are
     * separate fields. Their values differ (0x7f0d00a5 against 0x7f0d0275), so a comparison with
     * one never matches the other.
     */
    public static final int design_layout_snackbar = 0x7f0d00a5;
    public static final int design_layout_snackbar_include = 0x7f0d00a6;
    public static final int design_layout_tab_icon = 0x7f0d00a7;
    public static final int design_layout_tab_text = 0x7f0d00a8;
    public static final int design_menu_item_action_area = 0x7f0d00a9;
    public static final int design_navigation_item = 0x7f0d00aa;
    public static final int design_navigation_item_header = 0x7f0d00ab;
    public static final int design_navigation_item_separator = 0x7f0d00ac;
    public static final int design_navigation_item_subheader = 0x7f0d00ad;
    public static final int design_navigation_menu = 0x7f0d00ae;
    public static final int design_navigation_menu_item = 0x7f0d00af;
    public static final int design_text_input_password_icon = 0x7f0d00b0;
    /**
     * This starts nine dialog_ names, 0x00b1 to 0x00b9. dlg_dislike_custom is not among them: it
     * sorts just after, because 'i' (105) is lower than 'l' (108) at the second character.
     */
    public static final int dialog_app_info = 0x7f0d00b1;
    public static final int dialog_comment_article = 0x7f0d00b2;
    public static final int dialog_download = 0x7f0d00b3;
    public static final int dialog_gift_detail = 0x7f0d00b4;
    public static final int dialog_link = 0x7f0d00b5;
    public static final int dialog_pay_trade = 0x7f0d00b6;
    public static final int dialog_recharge = 0x7f0d00b7;
    public static final int dialog_slideverify = 0x7f0d00b8;
    public static final int dialog_topic_reward = 0x7f0d00b9;
    public static final int dlg_dislike_custom = 0x7f0d00ba;
    public static final int edit_changeaddress_pop_layout = 0x7f0d00bb;
    /**
     * This starts 32 fragment_ names, from 0x00bc to 0x00db (188 to 219), ending at
     * fragment_worthplaying.
     */
    public static final int fragment_agreement_dialog = 0x7f0d00bc;
    public static final int fragment_alert_dialog = 0x7f0d00bd;
    /**
     * fragment_app_type precedes fragment_apptype_list because, after the shared app, the '_' (95)
     * is lower than 't' (116).
     */
    public static final int fragment_app_type = 0x7f0d00be;
    public static final int fragment_apptype_list = 0x7f0d00bf;
    public static final int fragment_article_history_search = 0x7f0d00c0;
    public static final int fragment_article_list = 0x7f0d00c1;
    public static final int fragment_company_comment = 0x7f0d00c2;
    public static final int fragment_company_game = 0x7f0d00c3;
    public static final int fragment_cp_comment = 0x7f0d00c4;
    public static final int fragment_cp_gamelist = 0x7f0d00c5;
    public static final int fragment_emotion = 0x7f0d00c6;
    public static final int fragment_emu_game_ad_list = 0x7f0d00c7;
    public static final int fragment_emu_game_detail = 0x7f0d00c8;
    public static final int fragment_fav_game = 0x7f0d00c9;
    /**
     * The low part 0x00ca is 202, so fragment_home is the 203rd field.
     */
    public static final int fragment_home = 0x7f0d00ca;
    public static final int fragment_import_emu_game_dialog = 0x7f0d00cb;
    public static final int fragment_media_selection = 0x7f0d00cc;
    public static final int fragment_moderator_forbidden_user_list = 0x7f0d00cd;
    public static final int fragment_my_emu_game = 0x7f0d00ce;
    public static final int fragment_nestedscroll = 0x7f0d00cf;
    public static final int fragment_patrol_filter = 0x7f0d00d0;
    public static final int fragment_photo_pager_previewer_dialog = 0x7f0d00d1;
    public static final int fragment_post_comment_dialog = 0x7f0d00d2;
    public static final int fragment_preview_item = 0x7f0d00d3;
    public static final int fragment_recyclerview = 0x7f0d00d4;
    public static final int fragment_reference_topic_comment_dialog = 0x7f0d00d5;
    public static final int fragment_reward = 0x7f0d00d6;
    public static final int fragment_session = 0x7f0d00d7;
    public static final int fragment_subject = 0x7f0d00d8;
    public static final int fragment_topic_list = 0x7f0d00d9;
    public static final int fragment_usercent = 0x7f0d00da;
    public static final int fragment_worthplaying = 0x7f0d00db;
    public static final int google_item = 0x7f0d00dc;
    /**
     * Three header_ names take 0x00dd to 0x00df. home_fragment_emu_game_list_container then stands
     * alone at 0x00e0.
     */
    public static final int header_article_detail = 0x7f0d00dd;
    public static final int header_topic_detail = 0x7f0d00de;
    public static final int header_topic_list = 0x7f0d00df;
    public static final int home_fragment_emu_game_list_container = 0x7f0d00e0;
    /**
     * This starts 12 include_ names, from 0x00e1 to 0x00ec (225 to 236).
     */
    public static final int include_emotion_bar = 0x7f0d00e1;
    public static final int include_state_refresh_rv = 0x7f0d00e2;
    public static final int include_status_bar_layout = 0x7f0d00e3;
    /**
     * The in_app_bar_layout form follows include_status_bar_layout because the shorter name is its
     * leading part.
     */
    public static final int include_status_bar_layout_in_app_bar_layout = 0x7f0d00e4;
    public static final int include_title_bar_layout = 0x7f0d00e5;
    public static final int include_title_bar_layout_with_image_background = 0x7f0d00e6;
    public static final int include_toolbar_layout = 0x7f0d00e7;
    public static final int include_user_rank_title_and_list = 0x7f0d00e8;
    public static final int include_user_rank_title_and_pager = 0x7f0d00e9;
    public static final int include_white_theme_status_bar_layout = 0x7f0d00ea;
    public static final int include_white_theme_tool_bar_content_layout = 0x7f0d00eb;
    public static final int include_white_theme_toolbar_layout = 0x7f0d00ec;
    public static final int isb_indicator = 0x7f0d00ed;
    /**
     * The bare name item (0x00ee, 238) comes first. It is followed by 134 item_ names, from 0x00ef
     * to 0x0174 (239 to 372), ending at item_worthplaying. This is the second-largest run in the
     * class.
     */
    public static final int item = 0x7f0d00ee;
    public static final int item_action_popup_window = 0x7f0d00ef;
    public static final int item_ad = 0x7f0d00f0;
    public static final int item_ad_head = 0x7f0d00f1;
    public static final int item_am_installed = 0x7f0d00f2;
    public static final int item_am_pager = 0x7f0d00f3;
    public static final int item_am_paper_install = 0x7f0d00f4;
    public static final int item_am_update = 0x7f0d00f5;
    public static final int item_app = 0x7f0d00f6;
    /**
     * In item_app, item_app_1 and item_app_detail_report, the digit '1' (49) sorts before 'd'
     * (100) once the shared item_app_ has been passed.
     */
    public static final int item_app_1 = 0x7f0d00f7;
    public static final int item_app_detail_report = 0x7f0d00f8;
    public static final int item_app_type = 0x7f0d00f9;
    public static final int item_appdetail_cpitem = 0x7f0d00fa;
    public static final int item_appdetail_group = 0x7f0d00fb;
    public static final int item_appdetail_item = 0x7f0d00fc;
    public static final int item_appdetail_oldchild = 0x7f0d00fd;
    public static final int item_appdetail_oldgroup = 0x7f0d00fe;
    public static final int item_article = 0x7f0d00ff;
    public static final int item_article_app = 0x7f0d0100;
    public static final int item_at_user = 0x7f0d0101;
    public static final int item_banner = 0x7f0d0102;
    public static final int item_big_img = 0x7f0d0103;
    public static final int item_big_picture = 0x7f0d0104;
    public static final int item_channel = 0x7f0d0105;
    public static final int item_color = 0x7f0d0106;
    public static final int item_comment = 0x7f0d0107;
    public static final int item_comment_head = 0x7f0d0108;
    public static final int item_comment_head1 = 0x7f0d0109;
    public static final int item_comment_wall_activity = 0x7f0d010a;
    public static final int item_comment_wall_home = 0x7f0d010b;
    public static final int item_cp = 0x7f0d010c;
    public static final int item_cp_horizontal = 0x7f0d010d;
    public static final int item_demand_game = 0x7f0d010e;
    public static final int item_demandgame_detail = 0x7f0d010f;
    public static final int item_download = 0x7f0d0110;
    public static final int item_dt_check = 0x7f0d0111;
    public static final int item_edit_userinfo = 0x7f0d0112;
    public static final int item_emu_game = 0x7f0d0113;
    public static final int item_emu_game_fav = 0x7f0d0114;
    public static final int item_emu_game_simple = 0x7f0d0115;
    public static final int item_emu_screenshot = 0x7f0d0116;
    public static final int item_emu_video = 0x7f0d0117;
    public static final int item_fav = 0x7f0d0118;
    public static final int item_game_horizontal = 0x7f0d0119;
    public static final int item_gift = 0x7f0d011a;
    public static final int item_gift_my = 0x7f0d011b;
    public static final int item_goods = 0x7f0d011c;
    public static final int item_gridview = 0x7f0d011d;
    public static final int item_help_child = 0x7f0d011e;
    public static final int item_help_group = 0x7f0d011f;
    public static final int item_history_game = 0x7f0d0120;
    public static final int item_history_subject = 0x7f0d0121;
    public static final int item_home_app_list = 0x7f0d0122;
    public static final int item_home_rank = 0x7f0d0123;
    public static final int item_home_rank_item = 0x7f0d0124;
    public static final int item_home_subject = 0x7f0d0125;
    public static final int item_home_topic = 0x7f0d0126;
    public static final int item_home_twoitem = 0x7f0d0127;
    public static final int item_home_types = 0x7f0d0128;
    public static final int item_image_grid = 0x7f0d0129;
    public static final int item_list_head = 0x7f0d012a;
    public static final int item_mini_game = 0x7f0d012b;
    public static final int item_mission = 0x7f0d012c;
    public static final int item_moderator_forbidden_user_list = 0x7f0d012d;
    public static final int item_moderator_operation_log_list = 0x7f0d012e;
    public static final int item_my_emu_game = 0x7f0d012f;
    public static final int item_mycomment = 0x7f0d0130;
    public static final int item_myreply = 0x7f0d0131;
    public static final int item_mysubject = 0x7f0d0132;
    public static final int item_mysubject_head = 0x7f0d0133;
    public static final int item_notice = 0x7f0d0134;
    public static final int item_notification = 0x7f0d0135;
    public static final int item_oldversion_all = 0x7f0d0136;
    public static final int item_open_content = 0x7f0d0137;
    public static final int item_open_service = 0x7f0d0138;
    public static final int item_order_info = 0x7f0d0139;
    /**
     * item_p2r_hv sorts ahead of item_p2rlv and item_p2rlv_r because, at the character after p2r,
     * '_' (95) is lower than 'l' (108).
     */
    public static final int item_p2r_hv = 0x7f0d013a;
    public static final int item_p2rlv = 0x7f0d013b;
    public static final int item_p2rlv_r = 0x7f0d013c;
    public static final int item_photo_pager_preview_fragment = 0x7f0d013d;
    public static final int item_radiobutton = 0x7f0d013e;
    public static final int item_reply_comment = 0x7f0d013f;
    public static final int item_reply_reply = 0x7f0d0140;
    public static final int item_rv_emotion = 0x7f0d0141;
    public static final int item_scroll_color = 0x7f0d0142;
    public static final int item_scroll_picture = 0x7f0d0143;
    public static final int item_scrollable_menu = 0x7f0d0144;
    /**
     * The low part 0x0145 is 325, so item_search is the 326th field. Fifteen names beginning
     * item_search_result_ follow it, from 0x0146 to 0x0154.
     */
    public static final int item_search = 0x7f0d0145;
    public static final int item_search_result_android_p2rlv_r = 0x7f0d0146;
    public static final int item_search_result_emu_p2rlv_r = 0x7f0d0147;
    public static final int item_search_result_emu_type = 0x7f0d0148;
    public static final int item_search_result_p2rlv_r = 0x7f0d0149;
    public static final int item_search_result_parent_p2rlv_r = 0x7f0d014a;
    public static final int item_search_result_topic_list = 0x7f0d014b;
    public static final int item_search_result_topic_p2rlv_r = 0x7f0d014c;
    public static final int item_search_result_ui_app_list = 0x7f0d014d;
    public static final int item_search_result_ui_article_list = 0x7f0d014e;
    public static final int item_search_result_ui_emu_game_list = 0x7f0d014f;
    public static final int item_search_result_ui_parent = 0x7f0d0150;
    public static final int item_search_result_ui_topic_list = 0x7f0d0151;
    public static final int item_search_result_ui_topic_parent = 0x7f0d0152;
    public static final int item_search_result_ui_user_list = 0x7f0d0153;
    public static final int item_search_result_user_list = 0x7f0d0154;
    public static final int item_search_split = 0x7f0d0155;
    public static final int item_search_split3 = 0x7f0d0156;
    public static final int item_session_horizontal = 0x7f0d0157;
    public static final int item_session_user_info = 0x7f0d0158;
    public static final int item_session_vertical = 0x7f0d0159;
    public static final int item_subject = 0x7f0d015a;
    public static final int item_subject_choose = 0x7f0d015b;
    public static final int item_subject_of_topic_detail = 0x7f0d015c;
    public static final int item_tab_custom = 0x7f0d015d;
    public static final int item_table_list = 0x7f0d015e;
    public static final int item_tag = 0x7f0d015f;
    public static final int item_text = 0x7f0d0160;
    public static final int item_timeline = 0x7f0d0161;
    public static final int item_topic = 0x7f0d0162;
    public static final int item_topic_comment_list = 0x7f0d0163;
    public static final int item_topic_comment_reply_list = 0x7f0d0164;
    public static final int item_topic_draft = 0x7f0d0165;
    public static final int item_topic_hot = 0x7f0d0166;
    public static final int item_topic_reward_avatar = 0x7f0d0167;
    public static final int item_topic_reward_record = 0x7f0d0168;
    public static final int item_topic_simple = 0x7f0d0169;
    public static final int item_user_follow = 0x7f0d016a;
    public static final int item_user_rank_chang = 0x7f0d016b;
    public static final int item_user_rank_info = 0x7f0d016c;
    public static final int item_user_rank_notice = 0x7f0d016d;
    public static final int item_user_rank_task = 0x7f0d016e;
    /**
     * item_user_rank_user_info precedes item_user_ranking because rank_ sorts before ranki, with
     * '_' (95) below 'i' (105).
     */
    public static final int item_user_rank_user_info = 0x7f0d016f;
    public static final int item_user_ranking = 0x7f0d0170;
    public static final int item_userlist = 0x7f0d0171;
    public static final int item_view_load_more = 0x7f0d0172;
    public static final int item_viewpager_emotion = 0x7f0d0173;
    /**
     * This is the last item_ field. Its low part 0x0174 is 372, which ends the 134-name run.
     */
    public static final int item_worthplaying = 0x7f0d0174;
    public static final int jz_dialog_brightness = 0x7f0d0175;
    public static final int jz_dialog_progress = 0x7f0d0176;
    public static final int jz_dialog_volume = 0x7f0d0177;
    public static final int jz_layout_clarity = 0x7f0d0178;
    public static final int jz_layout_clarity_item = 0x7f0d0179;
    public static final int jz_layout_standard = 0x7f0d017a;
    /**
     * This starts 16 layout_ names, from 0x017b to 0x018a (379 to 394).
     */
    public static final int layout_alpha_view = 0x7f0d017b;
    public static final int layout_base_footer_adapter_load_more = 0x7f0d017c;
    public static final int layout_comment = 0x7f0d017d;
    public static final int layout_demand_notice = 0x7f0d017e;
    public static final int layout_detail = 0x7f0d017f;
    public static final int layout_dialog_mysubjectdetail = 0x7f0d0180;
    public static final int layout_dialog_normal = 0x7f0d0181;
    public static final int layout_dialog_notice = 0x7f0d0182;
    public static final int layout_dialog_usercenter_usericon = 0x7f0d0183;
    public static final int layout_dialog_video_tip = 0x7f0d0184;
    public static final int layout_fanli_dialog = 0x7f0d0185;
    public static final int layout_header_comment_detail = 0x7f0d0186;
    public static final int layout_loading_dialog = 0x7f0d0187;
    public static final int layout_piccode_dialog = 0x7f0d0188;
    public static final int layout_reply = 0x7f0d0189;
    public static final int layout_topic_content_reference_topic_style = 0x7f0d018a;
    /**
     * This opens the largest run: 211 names sharing one prefix, from 0x018b to 0x025d (395 to
     * 605), or about 30 percent of the 713 fields. It ends at the name that finishes with
     * _withdraw_icon_view_style_2.
     */
    public static final int leto_action_sheet_dialog = 0x7f0d018b;
    public static final int leto_activity_common_game_list = 0x7f0d018c;
    public static final int leto_activity_integral_task_detail = 0x7f0d018d;
    public static final int leto_activity_pp_ad = 0x7f0d018e;
    public static final int leto_activity_push_ad = 0x7f0d018f;
    public static final int leto_activity_tm_rewarded_video = 0x7f0d0190;
    public static final int leto_ad_layout_video = 0x7f0d0191;
    public static final int leto_ad_layout_video_yk = 0x7f0d0192;
    public static final int leto_adext_extra_view = 0x7f0d0193;
    public static final int leto_adext_feed_ad_view = 0x7f0d0194;
    public static final int leto_adext_subject_style_1 = 0x7f0d0195;
    public static final int leto_adext_view = 0x7f0d0196;
    public static final int leto_all_category_activity = 0x7f0d0197;
    public static final int leto_all_category_fragment = 0x7f0d0198;
    public static final int leto_all_ranking_activity = 0x7f0d0199;
    public static final int leto_coin_float_bubble = 0x7f0d019a;
    public static final int leto_coin_float_popup = 0x7f0d019b;
    public static final int leto_coin_float_view = 0x7f0d019c;
    public static final int leto_coin_new_float_view = 0x7f0d019d;
    public static final int leto_dailytask_dialog = 0x7f0d019e;
    public static final int leto_error_dialog = 0x7f0d019f;
    public static final int leto_fragment_anti_addiction = 0x7f0d01a0;
    public static final int leto_fragment_challenge_award = 0x7f0d01a1;
    public static final int leto_fragment_challenge_award_week = 0x7f0d01a2;
    public static final int leto_fragment_challenge_rule = 0x7f0d01a3;
    public static final int leto_fragment_challenge_rule_content = 0x7f0d01a4;
    public static final int leto_fragment_challenge_task_detail = 0x7f0d01a5;
    public static final int leto_fragment_challenge_weekly_game = 0x7f0d01a6;
    public static final int leto_fragment_challenge_weekly_game_content = 0x7f0d01a7;
    public static final int leto_fragment_game_task_detail = 0x7f0d01a8;
    public static final int leto_fragment_game_task_list = 0x7f0d01a9;
    public static final int leto_fragment_ladder_award = 0x7f0d01aa;
    public static final int leto_fragment_single_game_list = 0x7f0d01ab;
    public static final int leto_game_center_h5_activity = 0x7f0d01ac;
    public static final int leto_game_item = 0x7f0d01ad;
    public static final int leto_game_item_guess_you_like_game = 0x7f0d01ae;
    public static final int leto_game_layout_guess_you_like = 0x7f0d01af;
    public static final int leto_game_layout_top_game = 0x7f0d01b0;
    public static final int leto_game_restart_dialog = 0x7f0d01b1;
    public static final int leto_game_task_detail_layout_game_detail = 0x7f0d01b2;
    public static final int leto_game_task_detail_list_item_task_reward = 0x7f0d01b3;
    public static final int leto_game_task_list_item_task_status = 0x7f0d01b4;
    public static final int leto_gamecenter_activity = 0x7f0d01b5;
    public static final int leto_gamecenter_favorite_activity = 0x7f0d01b6;
    public static final int leto_gamecenter_feed_ad = 0x7f0d01b7;
    public static final int leto_gamecenter_footer = 0x7f0d01b8;
    public static final int leto_gamecenter_home_fragment = 0x7f0d01b9;
    public static final int leto_gamecenter_item_big_pic = 0x7f0d01ba;
    public static final int leto_gamecenter_item_button_list = 0x7f0d01bb;
    public static final int leto_gamecenter_item_category_ranking = 0x7f0d01bc;
    public static final int leto_gamecenter_item_challenge_games = 0x7f0d01bd;
    public static final int leto_gamecenter_item_competition = 0x7f0d01be;
    public static final int leto_gamecenter_item_day_game = 0x7f0d01bf;
    public static final int leto_gamecenter_item_gallery = 0x7f0d01c0;
    public static final int leto_gamecenter_item_high_coin = 0x7f0d01c1;
    public static final int leto_gamecenter_item_home_tab = 0x7f0d01c2;
    public static final int leto_gamecenter_item_ladder = 0x7f0d01c3;
    public static final int leto_gamecenter_item_new_more_ranking = 0x7f0d01c4;
    public static final int leto_gamecenter_item_new_more_ranking_top_three = 0x7f0d01c5;
    public static final int leto_gamecenter_item_one_ranking = 0x7f0d01c6;
    public static final int leto_gamecenter_item_profile_lottery = 0x7f0d01c7;
    public static final int leto_gamecenter_item_rotation_chart = 0x7f0d01c8;
    public static final int leto_gamecenter_item_signin = 0x7f0d01c9;
    public static final int leto_gamecenter_item_single_pic = 0x7f0d01ca;
    public static final int leto_gamecenter_item_tab_ranking = 0x7f0d01cb;
    public static final int leto_gamecenter_item_triple_row_list = 0x7f0d01cc;
    public static final int leto_gamecenter_rank_fragment = 0x7f0d01cd;
    public static final int leto_gamecenter_setting_menu = 0x7f0d01ce;
    public static final int leto_gamecenter_tab_activity = 0x7f0d01cf;
    public static final int leto_general_dialog = 0x7f0d01d0;
    public static final int leto_gift_rain_reward_dialog = 0x7f0d01d1;
    public static final int leto_input_bar = 0x7f0d01d2;
    public static final int leto_ladder_award_activity = 0x7f0d01d3;
    public static final int leto_ladder_game_detail_activity = 0x7f0d01d4;
    public static final int leto_ladder_game_list_activity = 0x7f0d01d5;
    public static final int leto_ladder_game_rank_activity = 0x7f0d01d6;
    /**
     * Inside the largest run, names that go on with list_item_ form a group of 31, from 0x01d7 to
     * 0x01f5 (471 to 501), ending at the _training_game name.
     */
    public static final int leto_list_item_banner = 0x7f0d01d7;
    public static final int leto_list_item_big_pic_2 = 0x7f0d01d8;
    public static final int leto_list_item_button = 0x7f0d01d9;
    public static final int leto_list_item_category = 0x7f0d01da;
    public static final int leto_list_item_category_tab = 0x7f0d01db;
    public static final int leto_list_item_challenge_award = 0x7f0d01dc;
    public static final int leto_list_item_gallery = 0x7f0d01dd;
    public static final int leto_list_item_game_chess_board = 0x7f0d01de;
    public static final int leto_list_item_game_day = 0x7f0d01df;
    public static final int leto_list_item_game_grid = 0x7f0d01e0;
    public static final int leto_list_item_game_grid_high_coin = 0x7f0d01e1;
    public static final int leto_list_item_game_row = 0x7f0d01e2;
    public static final int leto_list_item_game_signin = 0x7f0d01e3;
    public static final int leto_list_item_game_simple_grid = 0x7f0d01e4;
    public static final int leto_list_item_game_task_challenge = 0x7f0d01e5;
    public static final int leto_list_item_game_task_level = 0x7f0d01e6;
    public static final int leto_list_item_game_vertical_banner = 0x7f0d01e7;
    public static final int leto_list_item_ladder_award = 0x7f0d01e8;
    public static final int leto_list_item_ladder_award_info = 0x7f0d01e9;
    public static final int leto_list_item_ladder_game = 0x7f0d01ea;
    public static final int leto_list_item_ladder_game_coming_soon = 0x7f0d01eb;
    public static final int leto_list_item_ladder_rank = 0x7f0d01ec;
    public static final int leto_list_item_new_more_ranking_game_row = 0x7f0d01ed;
    public static final int leto_list_item_rank_other = 0x7f0d01ee;
    public static final int leto_list_item_rank_tab = 0x7f0d01ef;
    public static final int leto_list_item_rank_top_3 = 0x7f0d01f0;
    public static final int leto_list_item_reward_game_row = 0x7f0d01f1;
    public static final int leto_list_item_search_game_hot = 0x7f0d01f2;
    public static final int leto_list_item_search_history = 0x7f0d01f3;
    public static final int leto_list_item_search_hot_word = 0x7f0d01f4;
    public static final int leto_list_item_training_game = 0x7f0d01f5;
    public static final int leto_loading_dialog = 0x7f0d01f6;
    public static final int leto_loading_indicator = 0x7f0d01f7;
    public static final int leto_lock_screen = 0x7f0d01f8;
    public static final int leto_lock_screen_activity = 0x7f0d01f9;
    public static final int leto_lock_screen_item_triple_row_list = 0x7f0d01fa;
    public static final int leto_lottery_dialog = 0x7f0d01fb;
    public static final int leto_lottery_float_view = 0x7f0d01fc;
    public static final int leto_main_activity = 0x7f0d01fd;
    public static final int leto_main_layout_operate = 0x7f0d01fe;
    public static final int leto_main_menu = 0x7f0d01ff;
    /**
     * Names that go on with mgc_ inside the largest run form a group of 42, from 0x0200 to 0x0229
     * (512 to 553). In this group, the _v2 forms follow their shorter counterparts under the
     * leading-part rule.
     */
    public static final int leto_mgc_dialog_app_ad_coin = 0x7f0d0200;
    public static final int leto_mgc_dialog_custom = 0x7f0d0201;
    public static final int leto_mgc_dialog_custom_with_title = 0x7f0d0202;
    public static final int leto_mgc_dialog_game_coin = 0x7f0d0203;
    public static final int leto_mgc_dialog_game_task_coin = 0x7f0d0204;
    public static final int leto_mgc_dialog_give_up_coin = 0x7f0d0205;
    public static final int leto_mgc_dialog_hide_coin = 0x7f0d0206;
    public static final int leto_mgc_dialog_privacy = 0x7f0d0207;
    public static final int leto_mgc_dialog_redpacket_reward = 0x7f0d0208;
    public static final int leto_mgc_dialog_reward_video_coin = 0x7f0d0209;
    public static final int leto_mgc_dialog_simple = 0x7f0d020a;
    public static final int leto_mgc_dialog_simple_coin = 0x7f0d020b;
    public static final int leto_mgc_exchange_activity = 0x7f0d020c;
    public static final int leto_mgc_exchange_fragment = 0x7f0d020d;
    public static final int leto_mgc_ladder_award_dialog = 0x7f0d020e;
    public static final int leto_mgc_ladder_result = 0x7f0d020f;
    public static final int leto_mgc_ladder_rule_dialog = 0x7f0d0210;
    public static final int leto_mgc_ladder_toast = 0x7f0d0211;
    /**
     * The low part 0x0212 is 530, so this field is the 531st in the class.
     */
    public static final int leto_mgc_list_item_my_game = 0x7f0d0212;
    public static final int leto_mgc_me_activity = 0x7f0d0213;
    public static final int leto_mgc_me_fragment = 0x7f0d0214;
    public static final int leto_mgc_new_more_rank_fragment = 0x7f0d0215;
    public static final int leto_mgc_rank_top_game = 0x7f0d0216;
    public static final int leto_mgc_search_activity = 0x7f0d0217;
    public static final int leto_mgc_search_fragment = 0x7f0d0218;
    public static final int leto_mgc_search_layout = 0x7f0d0219;
    public static final int leto_mgc_search_layout_hot_game = 0x7f0d021a;
    public static final int leto_mgc_withdraw_activity = 0x7f0d021b;
    public static final int leto_mgc_withdraw_bank_activity = 0x7f0d021c;
    public static final int leto_mgc_withdraw_bank_fragment = 0x7f0d021d;
    public static final int leto_mgc_withdraw_bank_item = 0x7f0d021e;
    public static final int leto_mgc_withdraw_fragment = 0x7f0d021f;
    public static final int leto_mgc_withdraw_fragment_v2 = 0x7f0d0220;
    public static final int leto_mgc_withdraw_history_activity = 0x7f0d0221;
    public static final int leto_mgc_withdraw_history_footer = 0x7f0d0222;
    public static final int leto_mgc_withdraw_history_fragment = 0x7f0d0223;
    public static final int leto_mgc_withdraw_history_fragment_v2 = 0x7f0d0224;
    public static final int leto_mgc_withdraw_history_item = 0x7f0d0225;
    public static final int leto_mgc_withdraw_item = 0x7f0d0226;
    public static final int leto_mgc_withdraw_sign_in_up_dialog = 0x7f0d0227;
    public static final int leto_mgc_withdraw_type_item = 0x7f0d0228;
    public static final int leto_mgc_withdraw_type_layout = 0x7f0d0229;
    /**
     * The _minigame_ names follow the _mgc_ group because, at the character after m, 'g' (103)
     * comes before 'i' (105).
     */
    public static final int leto_minigame_game_tag = 0x7f0d022a;
    public static final int leto_minigame_include_common_header = 0x7f0d022b;
    public static final int leto_minigame_include_progress_button_layout = 0x7f0d022c;
    public static final int leto_minigame_layout_top_game = 0x7f0d022d;
    public static final int leto_minigame_sdk_dialog_loading = 0x7f0d022e;
    public static final int leto_modal_dialog = 0x7f0d022f;
    /**
     * The low part 0x0230 is 560, so this field is the 561st.
     */
    public static final int leto_page = 0x7f0d0230;
    public static final int leto_picker_activity_photo_pager = 0x7f0d0231;
    public static final int leto_picker_activity_photo_picker = 0x7f0d0232;
    public static final int leto_picker_fragment_photo_picker = 0x7f0d0233;
    public static final int leto_picker_item_directory = 0x7f0d0234;
    public static final int leto_picker_item_photo = 0x7f0d0235;
    public static final int leto_picker_picker_fragment_image_pager = 0x7f0d0236;
    public static final int leto_picker_picker_item_pager = 0x7f0d0237;
    public static final int leto_picker_toolbar = 0x7f0d0238;
    public static final int leto_pp_game_detail_activity = 0x7f0d0239;
    public static final int leto_pp_game_task_list_fragment = 0x7f0d023a;
    public static final int leto_pp_home_activity = 0x7f0d023b;
    public static final int leto_pp_list_item_game = 0x7f0d023c;
    public static final int leto_pp_list_item_game_awards = 0x7f0d023d;
    public static final int leto_pp_list_item_game_desc = 0x7f0d023e;
    public static final int leto_pp_list_item_game_info = 0x7f0d023f;
    public static final int leto_pp_list_item_game_task = 0x7f0d0240;
    public static final int leto_pp_tab_game_fragment = 0x7f0d0241;
    public static final int leto_pp_tab_indicator = 0x7f0d0242;
    public static final int leto_pp_tab_me_fragment = 0x7f0d0243;
    public static final int leto_red_pack_dialog = 0x7f0d0244;
    public static final int leto_reward_toast_view = 0x7f0d0245;
    public static final int leto_reward_toast_view_app = 0x7f0d0246;
    public static final int leto_rookie_gift_dialog = 0x7f0d0247;
    public static final int leto_scancode_activity = 0x7f0d0248;
    public static final int leto_sdk_dialog_exit = 0x7f0d0249;
    public static final int leto_sdk_dialog_info = 0x7f0d024a;
    public static final int leto_sdk_dialog_login = 0x7f0d024b;
    public static final int leto_search_layout_search_bar = 0x7f0d024c;
    public static final int leto_share_dialog_platform = 0x7f0d024d;
    public static final int leto_single_game_list_activity = 0x7f0d024e;
    public static final int leto_tab_item = 0x7f0d024f;
    /**
     * The tab layout names run as the bare form, then _bottom, _left, _right, _segment and _top,
     * in the character order b, l, r, s, t.
     */
    public static final int leto_tablayout_layout_tab = 0x7f0d0250;
    public static final int leto_tablayout_layout_tab_bottom = 0x7f0d0251;
    public static final int leto_tablayout_layout_tab_left = 0x7f0d0252;
    public static final int leto_tablayout_layout_tab_right = 0x7f0d0253;
    public static final int leto_tablayout_layout_tab_segment = 0x7f0d0254;
    public static final int leto_tablayout_layout_tab_top = 0x7f0d0255;
    public static final int leto_task_float_view = 0x7f0d0256;
    public static final int leto_tm_reward_dialog = 0x7f0d0257;
    public static final int leto_toast_view = 0x7f0d0258;
    public static final int leto_training_game_list_activity = 0x7f0d0259;
    public static final int leto_web_container_activity = 0x7f0d025a;
    public static final int leto_web_container_fragment = 0x7f0d025b;
    public static final int leto_withdraw_icon_view_style_1 = 0x7f0d025c;
    public static final int leto_withdraw_icon_view_style_2 = 0x7f0d025d;
    /**
     * This starts eight main_ names, from 0x025e to 0x0265.
     */
    public static final int main_activity_type_tag_manager = 0x7f0d025e;
    public static final int main_fragment_type_company = 0x7f0d025f;
    public static final int main_fragment_type_tag = 0x7f0d0260;
    public static final int main_item_type_company_list = 0x7f0d0261;
    public static final int main_item_type_tag_grid_content = 0x7f0d0262;
    public static final int main_item_type_tag_grid_title = 0x7f0d0263;
    public static final int main_item_type_tag_type_list = 0x7f0d0264;
    public static final int main_type_fragment = 0x7f0d0265;
    public static final int media_grid_content = 0x7f0d0266;
    public static final int media_grid_item = 0x7f0d0267;
    /**
     * This starts seven mgc_ names, from 0x0268 to 0x026e. Sorting uses the full name, so these
     * sit here under m and not next to the _mgc_ names inside the largest run.
     */
    public static final int mgc_download_progress_view = 0x7f0d0268;
    public static final int mgc_sdk_activity_float_web = 0x7f0d0269;
    public static final int mgc_sdk_activity_login = 0x7f0d026a;
    public static final int mgc_sdk_activity_web_pay = 0x7f0d026b;
    public static final int mgc_sdk_include_fast_login = 0x7f0d026c;
    public static final int mgc_sdk_include_login_merge = 0x7f0d026d;
    public static final int mgc_sdk_title_bar = 0x7f0d026e;
    /**
     * This starts six module_ names, from 0x026f to 0x0274.
     */
    public static final int module_fragment_emu_game_list_content = 0x7f0d026f;
    public static final int module_fragment_game_list = 0x7f0d0270;
    public static final int module_fragment_game_list_content = 0x7f0d0271;
    public static final int module_fragment_game_list_drawer = 0x7f0d0272;
    public static final int module_item_review_game_view = 0x7f0d0273;
    public static final int module_item_standard_game_view = 0x7f0d0274;
    public static final int mtrl_layout_snackbar = 0x7f0d0275;
    public static final int mtrl_layout_snackbar_include = 0x7f0d0276;
    /**
     * native_ad (0x0277) comes before native_ad_higher (0x0278) because it is the leading part of
     * the longer name.
     */
    public static final int native_ad = 0x7f0d0277;
    public static final int native_ad_higher = 0x7f0d0278;
    /**
     * This starts 16 notification_ names, from 0x0279 to 0x0288 (633 to 648), ending at
     * notification_template_part_time.
     */
    public static final int notification_action = 0x7f0d0279;
    public static final int notification_action_tombstone = 0x7f0d027a;
    public static final int notification_item = 0x7f0d027b;
    public static final int notification_media_action = 0x7f0d027c;
    public static final int notification_media_cancel_action = 0x7f0d027d;
    /**
     * The big_media family runs as the bare form, then _custom, _narrow and _narrow_custom. Each
     * shorter name is the leading part of the one after it, or else 'c' (99) beats 'n' (110).
     */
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
    public static final int photo_capture_item = 0x7f0d0289;
    public static final int pop_sort = 0x7f0d028a;
    public static final int pop_update_more = 0x7f0d028b;
    public static final int pull_to_refresh_header_horizontal = 0x7f0d028c;
    public static final int pull_to_refresh_header_vertical = 0x7f0d028d;
    /**
     * Three select_dialog_ names take 0x028e to 0x0290, in the order item, multichoice,
     * singlechoice.
     */
    public static final int select_dialog_item_material = 0x7f0d028e;
    public static final int select_dialog_multichoice_material = 0x7f0d028f;
    public static final int select_dialog_singlechoice_material = 0x7f0d0290;
    public static final int socialize_share_menu_item = 0x7f0d0291;
    public static final int splash_view = 0x7f0d0292;
    public static final int subject_detail_head = 0x7f0d0293;
    /**
     * The low part 0x0294 is 660, so support_simple_spinner_dropdown_item is the 661st field.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0d0294;
    public static final int test_activity_main = 0x7f0d0295;
    public static final int test_activity_ubb_parse = 0x7f0d0296;
    /**
     * This opens a run of 31 names with one two-letter prefix, from 0x0297 to 0x02b5 (663 to 693).
     */
    public static final int tt_activity_full_video = 0x7f0d0297;
    public static final int tt_activity_full_video_new_bar_3_style = 0x7f0d0298;
    public static final int tt_activity_full_video_newstyle = 0x7f0d0299;
    public static final int tt_activity_reward_and_full_video_bar = 0x7f0d029a;
    public static final int tt_activity_reward_and_full_video_new_bar = 0x7f0d029b;
    public static final int tt_activity_reward_video_newstyle = 0x7f0d029c;
    public static final int tt_activity_rewardvideo = 0x7f0d029d;
    public static final int tt_activity_rewardvideo_new_bar_3_style = 0x7f0d029e;
    public static final int tt_activity_ttlandingpage = 0x7f0d029f;
    public static final int tt_activity_ttlandingpage_playable = 0x7f0d02a0;
    public static final int tt_activity_videolandingpage = 0x7f0d02a1;
    public static final int tt_browser_download_layout = 0x7f0d02a2;
    public static final int tt_browser_titlebar = 0x7f0d02a3;
    public static final int tt_browser_titlebar_for_dark = 0x7f0d02a4;
    public static final int tt_custom_dailog_layout = 0x7f0d02a5;
    public static final int tt_dialog_listview_item = 0x7f0d02a6;
    public static final int tt_dislike_dialog_layout = 0x7f0d02a7;
    public static final int tt_insert_ad_layout = 0x7f0d02a8;
    public static final int tt_install_dialog_layout = 0x7f0d02a9;
    public static final int tt_native_video_ad_view = 0x7f0d02aa;
    public static final int tt_native_video_img_cover_layout = 0x7f0d02ab;
    public static final int tt_splash_view = 0x7f0d02ac;
    public static final int tt_top_full_1 = 0x7f0d02ad;
    public static final int tt_top_reward_1 = 0x7f0d02ae;
    public static final int tt_top_reward_dislike_2 = 0x7f0d02af;
    public static final int tt_video_ad_cover_layout = 0x7f0d02b0;
    public static final int tt_video_detail_layout = 0x7f0d02b1;
    public static final int tt_video_draw_btn_layout = 0x7f0d02b2;
    public static final int tt_video_play_layout_for_live = 0x7f0d02b3;
    public static final int tt_video_traffic_tip = 0x7f0d02b4;
    public static final int tt_video_traffic_tips_layout = 0x7f0d02b5;
    /**
     * Two names with a shared prefix take 0x02b6 and 0x02b7. user_info_head then follows alone at
     * 0x02b8.
     */
    public static final int umeng_socialize_oauth_dialog = 0x7f0d02b6;
    public static final int umeng_socialize_share = 0x7f0d02b7;
    public static final int user_info_head = 0x7f0d02b8;
    /**
     * This starts 15 view_ names, from 0x02b9 to 0x02c7 (697 to 711).
     */
    public static final int view_am_update = 0x7f0d02b9;
    public static final int view_app_rank_head = 0x7f0d02ba;
    public static final int view_bad_network = 0x7f0d02bb;
    public static final int view_custom_player = 0x7f0d02bc;
    public static final int view_full_editor = 0x7f0d02bd;
    public static final int view_head = 0x7f0d02be;
    public static final int view_loading = 0x7f0d02bf;
    public static final int view_message_pop = 0x7f0d02c0;
    public static final int view_small_player = 0x7f0d02c1;
    public static final int view_topic_bottom_comment = 0x7f0d02c2;
    public static final int view_topic_content_app = 0x7f0d02c3;
    public static final int view_topic_content_hide_area = 0x7f0d02c4;
    public static final int view_unsupport = 0x7f0d02c5;
    public static final int view_user_rank_head = 0x7f0d02c6;
    public static final int view_verify_code = 0x7f0d02c7;
    /**
     * This is the highest value: 0x7f0d02c8, or 2131559112. Its low part, 712, is one less than
     * the 713 fields, as the rule that the low part counts the fields declared before it requires.
     */
    public static final int window_action_popup = 0x7f0d02c8;

    /**
     * The constructor is private and empty, and nothing in the class calls it, so no instance of
     * R$layout is ever made and every field is reached statically.
     */
    private R$layout() {
    }
}

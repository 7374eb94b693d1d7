/*
 * Holds identifiers for string resources, which become text through calls such as
 * Context.getString or Resources.getString. All values are in the 0x7f120000 range and are
 * declared in ascending numeric order. Three fields are blank finals that get their values from
 * the static initializer; all the others are constants. Nothing in the class changes after
 * initialization, and the private constructor keeps it from being instantiated.
 */
package com.norvinor.core;

public final class R$string {
    /**
     * Each field holds an identifier, not the text. Comparing two of these ints tells whether they
     * name the same resource, never whether two strings are equal.
     */
    public static final int abc_action_bar_home_description = 0x7f120000;
    public static final int abc_action_bar_up_description = 0x7f120001;
    public static final int abc_action_menu_overflow_description = 0x7f120002;
    public static final int abc_action_mode_done = 0x7f120003;
    public static final int abc_activity_chooser_view_see_all = 0x7f120004;
    public static final int abc_activitychooserview_choose_application = 0x7f120005;
    public static final int abc_capital_off = 0x7f120006;
    public static final int abc_capital_on = 0x7f120007;
    public static final int abc_font_family_body_1_material = 0x7f120008;
    public static final int abc_font_family_body_2_material = 0x7f120009;
    public static final int abc_font_family_button_material = 0x7f12000a;
    public static final int abc_font_family_caption_material = 0x7f12000b;
    public static final int abc_font_family_display_1_material = 0x7f12000c;
    public static final int abc_font_family_display_2_material = 0x7f12000d;
    public static final int abc_font_family_display_3_material = 0x7f12000e;
    public static final int abc_font_family_display_4_material = 0x7f12000f;
    public static final int abc_font_family_headline_material = 0x7f120010;
    public static final int abc_font_family_menu_material = 0x7f120011;
    public static final int abc_font_family_subhead_material = 0x7f120012;
    public static final int abc_font_family_title_material = 0x7f120013;
    public static final int abc_menu_alt_shortcut_label = 0x7f120014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f120015;
    public static final int abc_menu_delete_shortcut_label = 0x7f120016;
    public static final int abc_menu_enter_shortcut_label = 0x7f120017;
    public static final int abc_menu_function_shortcut_label = 0x7f120018;
    public static final int abc_menu_meta_shortcut_label = 0x7f120019;
    public static final int abc_menu_shift_shortcut_label = 0x7f12001a;
    public static final int abc_menu_space_shortcut_label = 0x7f12001b;
    public static final int abc_menu_sym_shortcut_label = 0x7f12001c;
    public static final int abc_prepend_shortcut_label = 0x7f12001d;
    public static final int abc_search_hint = 0x7f12001e;
    public static final int abc_searchview_description_clear = 0x7f12001f;
    public static final int abc_searchview_description_query = 0x7f120020;
    public static final int abc_searchview_description_search = 0x7f120021;
    public static final int abc_searchview_description_submit = 0x7f120022;
    public static final int abc_searchview_description_voice = 0x7f120023;
    public static final int abc_shareactionprovider_share_with = 0x7f120024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f120025;
    public static final int abc_toolbar_collapse_description = 0x7f120026;
    /**
     * A gap follows the abc_ entries: abc_toolbar_collapse_description is 0x7f120026 and app_name
     * is 0x7f12003a, so no field can be reached from another by counting.
     */
    public static final int app_name = 0x7f12003a;
    public static final int appbar_scrolling_view_behavior = 0x7f12003b;
    public static final int back_again = 0x7f120063;
    public static final int bad_network = 0x7f120064;
    public static final int bottom_sheet_behavior = 0x7f120066;
    public static final int cancel = 0x7f120075;
    public static final int character_counter_content_description = 0x7f120089;
    /**
     * character_counter_pattern and character_counter_content_description are adjacent
     * identifiers, 0x7f12008a and 0x7f120089, but distinct resources. Swapping them still
     * compiles, yet resolves a different string.
     */
    public static final int character_counter_pattern = 0x7f12008a;
    public static final int download = 0x7f1200d7;
    public static final int fab_transformation_scrim_behavior = 0x7f1200f9;
    public static final int fab_transformation_sheet_behavior = 0x7f1200fa;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f120116;
    /**
     * The icon_ fields from here through icon_zantingtingzhi_e637 form one unbroken run of
     * seventy-five consecutive identifiers, 0x7f120121 to 0x7f12016b. The trailing suffix in each
     * name is only part of the name and does not equal the field's value; for this field the
     * suffix reads e663 while the value is 0x7f120121.
     */
    public static final int icon_738bianjiqi_chaolianjie_e663 = 0x7f120121;
    public static final int icon_arrow_down_e661 = 0x7f120122;
    public static final int icon_arrow_left_e660 = 0x7f120123;
    public static final int icon_arrow_right_e662 = 0x7f120124;
    public static final int icon_arrow_up_e65f = 0x7f120125;
    public static final int icon_benefits_e66d = 0x7f120126;
    public static final int icon_caution_e65d = 0x7f120127;
    public static final int icon_caution_filled_e65e = 0x7f120128;
    public static final int icon_check_e653 = 0x7f120129;
    public static final int icon_check_filled_e656 = 0x7f12012a;
    public static final int icon_close_e655 = 0x7f12012b;
    public static final int icon_close_filled_e652 = 0x7f12012c;
    public static final int icon_down_to_bottom_e665 = 0x7f12012d;
    public static final int icon_download_e641 = 0x7f12012e;
    public static final int icon_duihuakuang11_e79b = 0x7f12012f;
    public static final int icon_duihuakuang12_e79d = 0x7f120130;
    public static final int icon_duihuakuang1_e79a = 0x7f120131;
    public static final int icon_duihuakuang2_e79c = 0x7f120132;
    public static final int icon_duihuakuang3_e60c = 0x7f120133;
    public static final int icon_duihuakuang4_e95a = 0x7f120134;
    public static final int icon_duihuakuang5_e634 = 0x7f120135;
    public static final int icon_duihuakuang_e60b = 0x7f120136;
    public static final int icon_duihuakuang_you_e803 = 0x7f120137;
    public static final int icon_duihuakuang_zuo_e802 = 0x7f120138;
    public static final int icon_duihuakuangjiao_e606 = 0x7f120139;
    public static final int icon_duihuakuangyou1_e80b = 0x7f12013a;
    public static final int icon_duihuakuangyou2_e650 = 0x7f12013b;
    public static final int icon_duihuakuangyou_e797 = 0x7f12013c;
    public static final int icon_duihuakuangzuo1_e80a = 0x7f12013d;
    public static final int icon_duihuakuangzuo2_e64f = 0x7f12013e;
    public static final int icon_duihuakuangzuo_e798 = 0x7f12013f;
    public static final int icon_edit_e63d = 0x7f120140;
    /**
     * A blank final set to 0x7f120141 in the static initializer, between icon_edit_e63d
     * (0x7f120140) and icon_fenzu_e603 (0x7f120142), which keeps the icon run unbroken. Unlike its
     * constant neighbours, it cannot serve as a switch case label.
     */
    public static final int icon_fanhui_arrow_e633;
    public static final int icon_fenzu_e603 = 0x7f120142;
    public static final int icon_forbidden_e657 = 0x7f120143;
    public static final int icon_forbidden_filled_e658 = 0x7f120144;
    public static final int icon_go_to_link_e66c = 0x7f120145;
    public static final int icon_help_e65c = 0x7f120146;
    public static final int icon_help_filled_e65b = 0x7f120147;
    public static final int icon_icon__e605 = 0x7f120148;
    public static final int icon_info_e65a = 0x7f120149;
    public static final int icon_info_filled_e659 = 0x7f12014a;
    public static final int icon_jiahao_tianchong_e72d = 0x7f12014b;
    public static final int icon_jianhao_tianchong_e72e = 0x7f12014c;
    public static final int icon_jianqujianhaowubiankuang_e7ee = 0x7f12014d;
    public static final int icon_jinghao_e746 = 0x7f12014e;
    public static final int icon_liebiao_biaozhun_e76d = 0x7f12014f;
    public static final int icon_liebiao_hualang_tupian_e76c = 0x7f120150;
    public static final int icon_liebiaopubuliu_e625 = 0x7f120151;
    public static final int icon_link_e63e = 0x7f120152;
    public static final int icon_page_first_e664 = 0x7f120153;
    public static final int icon_page_last_e667 = 0x7f120154;
    public static final int icon_page_turning_left_e668 = 0x7f120155;
    public static final int icon_page_turning_right_e669 = 0x7f120156;
    /**
     * A blank final set to 0x7f120157 in the static initializer, filling the step after
     * icon_page_turning_right_e669 (0x7f120156) and before icon_refresh_e651 (0x7f120158).
     */
    public static final int icon_qingkongshanchu_e788;
    public static final int icon_refresh_e651 = 0x7f120158;
    public static final int icon_search_e63c = 0x7f120159;
    public static final int icon_shaixuan_e654 = 0x7f12015a;
    public static final int icon_share_e63f = 0x7f12015b;
    public static final int icon_show_less_e66a = 0x7f12015c;
    public static final int icon_show_more_e66b = 0x7f12015d;
    /**
     * A blank final set to 0x7f12015e, between icon_show_more_e66b (0x7f12015d) and
     * icon_tianjiajiahaowubiankuang_e60d (0x7f12015f). Reading it from another class triggers
     * initialization of R$string rather than using an inlined literal.
     */
    public static final int icon_sousuo_e819;
    public static final int icon_tianjiajiahaowubiankuang_e60d = 0x7f12015f;
    public static final int icon_tianjiatupian_e636 = 0x7f120160;
    public static final int icon_tixing_e68d = 0x7f120161;
    public static final int icon_up_to_top_e666 = 0x7f120162;
    public static final int icon_upload_e640 = 0x7f120163;
    public static final int icon_videoplay_e607 = 0x7f120164;
    public static final int icon_view_e635 = 0x7f120165;
    public static final int icon_view_off_e638 = 0x7f120166;
    public static final int icon_xiazai_download_e694 = 0x7f120167;
    public static final int icon_youxi_e629 = 0x7f120168;
    public static final int icon_youxitubiao_e604 = 0x7f120169;
    public static final int icon_youxiyaogan_e60f = 0x7f12016a;
    public static final int icon_zantingtingzhi_e637 = 0x7f12016b;
    /**
     * After the icon run, the numbering jumps from 0x7f12016b to 0x7f1202a3 for loading_prompt.
     */
    public static final int loading_prompt = 0x7f1202a3;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1202ae;
    /**
     * network_not_open and network_not_open_msg are consecutive, 0x7f1202b1 and 0x7f1202b2, but
     * name two separate strings, so code that shows both must look up each one on its own.
     */
    public static final int network_not_open = 0x7f1202b1;
    public static final int network_not_open_msg = 0x7f1202b2;
    public static final int password_toggle_content_description = 0x7f1202be;
    /**
     * The four path_password_ fields are consecutive identifiers, 0x7f1202bf to 0x7f1202c2,
     * following password_toggle_content_description at 0x7f1202be.
     */
    public static final int path_password_eye = 0x7f1202bf;
    public static final int path_password_eye_mask_strike_through = 0x7f1202c0;
    public static final int path_password_eye_mask_visible = 0x7f1202c1;
    public static final int path_password_strike_through = 0x7f1202c2;
    public static final int prompt = 0x7f1202cd;
    public static final int search_menu_title = 0x7f1202e2;
    public static final int service_data_exception = 0x7f1202e6;
    public static final int service_exception = 0x7f1202e8;
    /**
     * This identifier, 0x7f12031e, lives in the string class, while
     * R$integer.status_bar_notification_info_maxnum is 0x7f0b0010. Each must be resolved with the
     * matching lookup: getString for this one, getInteger for the other.
     */
    public static final int status_bar_notification_info_overflow = 0x7f12031e;
    /**
     * The last and highest value in the class, 0x7f12035c.
     */
    public static final int unavailable_network = 0x7f12035c;

    static {
        // Runs once when R$string is first initialized, assigning each of the three blank finals
        // exactly once from a literal. The order of the assignments has no effect on the values.
        icon_fanhui_arrow_e633 = 0x7f120141;
        icon_qingkongshanchu_e788 = 0x7f120157;
        icon_sousuo_e819 = 0x7f12015e;
    }

    /**
     * Private and empty, so the class is never instantiated and all access goes through its static
     * fields.
     */
    private R$string() {}
}

/*
 * Holds the integer identifiers used for view and tag lookups in this package, one public static
 * final int per name. All values are in the 0x7f0a0000 range and are declared in ascending numeric
 * order. Most fields are constant-initialized, but twenty-six are blank finals that get their
 * values in the static initializer at the end of the class. Callers only read these fields, for
 * example passing one to a lookup of a view by id. Nothing here changes after class
 * initialization, and the private constructor keeps the class from being instantiated.
 */
package com.norvinor.core;

/**
 * The class is final and has only static members, so it works purely as a namespace of
 * identifiers; subclassing it or creating an instance would add nothing beyond the fields.
 */
public final class R$id {
    /**
     * Each value is an opaque identifier, not a count or a size, so code should only compare it
     * for equality or pass it to a lookup, and should never read meaning into its magnitude.
     */
    public static final int action0 = 0x7f0a0030;
    public static final int action_bar = 0x7f0a003a;
    public static final int action_bar_activity_content = 0x7f0a003b;
    public static final int action_bar_container = 0x7f0a003c;
    public static final int action_bar_root = 0x7f0a003d;
    public static final int action_bar_spinner = 0x7f0a003e;
    public static final int action_bar_subtitle = 0x7f0a003f;
    public static final int action_bar_title = 0x7f0a0040;
    /**
     * Values are not contiguous: action_bar_title is 0x7f0a0040 and action_container is
     * 0x7f0a0042, so adding one to a neighbour does not give the next identifier; always reference
     * the named field.
     */
    public static final int action_container = 0x7f0a0042;
    public static final int action_context_bar = 0x7f0a0043;
    public static final int action_divider = 0x7f0a0044;
    public static final int action_image = 0x7f0a0045;
    public static final int action_menu_divider = 0x7f0a0046;
    public static final int action_menu_presenter = 0x7f0a0047;
    public static final int action_mode_bar = 0x7f0a0048;
    public static final int action_mode_bar_stub = 0x7f0a0049;
    public static final int action_mode_close_button = 0x7f0a004a;
    public static final int action_text = 0x7f0a004b;
    public static final int actions = 0x7f0a004c;
    public static final int activity_chooser_view_content = 0x7f0a004d;
    public static final int add = 0x7f0a0051;
    public static final int alertTitle = 0x7f0a0063;
    public static final int async = 0x7f0a008d;
    public static final int auto = 0x7f0a0090;
    public static final int blocking = 0x7f0a00c1;
    public static final int bottom = 0x7f0a00c6;
    public static final int buttonPanel = 0x7f0a0121;
    public static final int cancel_action = 0x7f0a012b;
    public static final int center = 0x7f0a0145;
    public static final int checkbox = 0x7f0a015f;
    public static final int chronometer = 0x7f0a0161;
    public static final int container = 0x7f0a01fc;
    public static final int content = 0x7f0a01fd;
    public static final int contentPanel = 0x7f0a0200;
    public static final int contentText = 0x7f0a0201;
    public static final int coordinator = 0x7f0a0207;
    public static final int custom = 0x7f0a0229;
    public static final int customPanel = 0x7f0a022a;
    public static final int decor_content_parent = 0x7f0a0236;
    public static final int default_activity_button = 0x7f0a0237;
    public static final int design_bottom_sheet = 0x7f0a0243;
    /**
     * The same name can exist in another resource class with a different value.
     * design_menu_item_action_area is 0x7f0a0244 here but 0x7f0d00a9 in R$layout, so passing the
     * layout constant to a lookup by view id would search for the wrong identifier.
     */
    public static final int design_menu_item_action_area = 0x7f0a0244;
    public static final int design_menu_item_action_area_stub = 0x7f0a0245;
    public static final int design_menu_item_text = 0x7f0a0246;
    public static final int design_navigation_view = 0x7f0a0247;
    public static final int edit_query = 0x7f0a0277;
    public static final int end = 0x7f0a0280;
    public static final int end_padder = 0x7f0a0281;
    public static final int expand_activities_button = 0x7f0a02a7;
    public static final int expanded_menu = 0x7f0a02a8;
    public static final int fill = 0x7f0a02b1;
    public static final int filled = 0x7f0a02b4;
    public static final int fixed = 0x7f0a02c9;
    public static final int forever = 0x7f0a02e5;
    public static final int ghost_view = 0x7f0a0301;
    public static final int gone = 0x7f0a0309;
    public static final int group_divider = 0x7f0a0311;
    public static final int home = 0x7f0a0327;
    public static final int icon = 0x7f0a0336;
    public static final int icon_group = 0x7f0a033b;
    /**
     * This is a blank final whose value, 0x7f0a0350, comes from the static initializer below.
     * Because it is not a compile-time constant, it cannot be a case label in a switch, whereas
     * icon just above can. Reading it from another class also triggers initialization of R$id
     * instead of using an inlined literal.
     */
    public static final int image;
    /**
     * includeTitleBarAppBarLayout through includeTitleBarToolBarContentLayout form one run of
     * fourteen consecutive values, 0x7f0a035e to 0x7f0a036b. The first two and the last are
     * initialized here and the eleven between them in the static initializer, yet the numbering
     * stays unbroken.
     */
    public static final int includeTitleBarAppBarLayout = 0x7f0a035e;
    public static final int includeTitleBarCenterArrowView = 0x7f0a035f;
    public static final int includeTitleBarCenterTextView;
    public static final int includeTitleBarLeftTextView;
    public static final int includeTitleBarRightNoticeView1;
    public static final int includeTitleBarRightNoticeView2;
    public static final int includeTitleBarRightTextView1;
    public static final int includeTitleBarRightTextView2;
    public static final int includeTitleBarSearchClearView;
    public static final int includeTitleBarSearchEditView;
    public static final int includeTitleBarSearchIconView;
    public static final int includeTitleBarStatusPlaceView;
    public static final int includeTitleBarToolBar;
    public static final int includeTitleBarToolBarContentLayout = 0x7f0a036b;
    public static final int info = 0x7f0a0379;
    public static final int invisible = 0x7f0a0384;
    public static final int italic = 0x7f0a0388;
    public static final int item_touch_helper_previous_elevation = 0x7f0a039f;
    /**
     * This blank final is assigned 0x7f0a03d4 in the static initializer. That places it between
     * item_touch_helper_previous_elevation (0x7f0a039f) and labeled (0x7f0a03fa), matching its
     * position among the declarations.
     */
    public static final int iv_loading;
    public static final int labeled = 0x7f0a03fa;
    public static final int largeLabel = 0x7f0a03ff;
    public static final int left = 0x7f0a0431;
    public static final int line1 = 0x7f0a0447;
    public static final int line3 = 0x7f0a0448;
    public static final int listMode = 0x7f0a0455;
    public static final int list_item = 0x7f0a0457;
    public static final int masked = 0x7f0a04cf;
    public static final int media_actions = 0x7f0a04d4;
    public static final int message = 0x7f0a04d6;
    public static final int mini = 0x7f0a04fb;
    public static final int mtrl_child_content_container = 0x7f0a0516;
    public static final int mtrl_internal_children_alpha_tag = 0x7f0a0517;
    public static final int multiply = 0x7f0a0518;
    public static final int navigation_header_container = 0x7f0a0537;
    public static final int none = 0x7f0a053d;
    public static final int normal = 0x7f0a053e;
    public static final int notification_background = 0x7f0a054e;
    public static final int notification_main_column = 0x7f0a054f;
    public static final int notification_main_column_container = 0x7f0a0550;
    public static final int outline = 0x7f0a0571;
    public static final int outsideView = 0x7f0a0572;
    public static final int packed = 0x7f0a057a;
    public static final int parallax = 0x7f0a0580;
    public static final int parent = 0x7f0a0581;
    public static final int parentPanel = 0x7f0a0583;
    public static final int parent_matrix = 0x7f0a0584;
    public static final int percent = 0x7f0a0590;
    public static final int pin = 0x7f0a059a;
    public static final int progress_circular = 0x7f0a05b4;
    public static final int progress_horizontal = 0x7f0a05b5;
    public static final int radio = 0x7f0a05ca;
    public static final int right = 0x7f0a0621;
    public static final int right_icon = 0x7f0a0628;
    public static final int right_side = 0x7f0a062b;
    public static final int save_image_matrix = 0x7f0a06ad;
    public static final int save_non_transition_alpha = 0x7f0a06ae;
    public static final int save_scale_type = 0x7f0a06af;
    public static final int screen = 0x7f0a06b6;
    public static final int scrollIndicatorDown = 0x7f0a06b8;
    public static final int scrollIndicatorUp = 0x7f0a06b9;
    public static final int scrollView = 0x7f0a06ba;
    public static final int scrollable = 0x7f0a06bb;
    public static final int search_badge = 0x7f0a06bf;
    public static final int search_bar = 0x7f0a06c0;
    public static final int search_button = 0x7f0a06c1;
    public static final int search_close_btn = 0x7f0a06c2;
    public static final int search_edit_frame = 0x7f0a06c3;
    public static final int search_go_btn = 0x7f0a06c4;
    public static final int search_mag_icon = 0x7f0a06c8;
    public static final int search_plate = 0x7f0a06c9;
    public static final int search_src_text = 0x7f0a06ca;
    public static final int search_voice_btn = 0x7f0a06cc;
    /**
     * seekBar1 to seekBar3 take 0x7f0a06d8, 0x7f0a06d9 and 0x7f0a06da from the static initializer.
     * Like the other blank finals, they must be compared with if-else chains rather than used as
     * switch labels.
     */
    public static final int seekBar1;
    public static final int seekBar2;
    public static final int seekBar3;
    public static final int select_dialog_listview = 0x7f0a06df;
    public static final int selected = 0x7f0a06e1;
    /**
     * The three selector fields are blank finals set to 0x7f0a06ea, 0x7f0a06eb and 0x7f0a06ec in
     * the static initializer. These are consecutive values following selected at 0x7f0a06e1.
     */
    public static final int selectorColor;
    public static final int selectorPressedColor;
    public static final int selectorPressedMask;
    public static final int shortcut = 0x7f0a06fc;
    public static final int smallLabel = 0x7f0a070f;
    public static final int snackbar_action = 0x7f0a0711;
    public static final int snackbar_text = 0x7f0a0712;
    public static final int spacer = 0x7f0a071d;
    public static final int split_action_bar = 0x7f0a072e;
    public static final int spread = 0x7f0a0734;
    public static final int spread_inside = 0x7f0a0735;
    public static final int src_atop = 0x7f0a0737;
    public static final int src_in = 0x7f0a0738;
    public static final int src_over = 0x7f0a0739;
    public static final int start = 0x7f0a0742;
    public static final int status_bar_latest_event_content = 0x7f0a0747;
    public static final int stretch = 0x7f0a0749;
    public static final int submenuarrow = 0x7f0a0754;
    public static final int submit_area = 0x7f0a0756;
    public static final int tabMode = 0x7f0a0762;
    public static final int tag_transition_group = 0x7f0a0773;
    public static final int tag_unhandled_key_event_manager = 0x7f0a0774;
    public static final int tag_unhandled_key_listeners = 0x7f0a0775;
    public static final int text = 0x7f0a0787;
    /**
     * text1 is set to 0x7f0a0788 in the static initializer, between text (0x7f0a0787) and text2
     * (0x7f0a0789), both of which are constants. The three are distinct identifiers despite their
     * similar names.
     */
    public static final int text1;
    public static final int text2 = 0x7f0a0789;
    public static final int textSpacerNoButtons = 0x7f0a078b;
    public static final int textSpacerNoTitle = 0x7f0a078c;
    public static final int textView;
    public static final int text_input_password_toggle = 0x7f0a0798;
    public static final int textinput_counter = 0x7f0a079b;
    public static final int textinput_error = 0x7f0a079c;
    public static final int textinput_helper_text = 0x7f0a079d;
    public static final int time = 0x7f0a07a9;
    public static final int title = 0x7f0a07ae;
    public static final int titleDividerNoCustom = 0x7f0a07b3;
    public static final int title_template = 0x7f0a07be;
    public static final int top = 0x7f0a07cf;
    public static final int topPanel = 0x7f0a07d2;
    public static final int touch_outside = 0x7f0a07e5;
    public static final int transition_current_scene = 0x7f0a07e9;
    public static final int transition_layout_save = 0x7f0a07ea;
    public static final int transition_position = 0x7f0a07eb;
    public static final int transition_scene_layoutid_cache = 0x7f0a07ec;
    public static final int transition_transform = 0x7f0a07ed;
    /**
     * tv_empty receives 0x7f0a08c4 in the static initializer, which falls between
     * transition_transform (0x7f0a07ed) and uniform (0x7f0a098e).
     */
    public static final int tv_empty;
    public static final int uniform = 0x7f0a098e;
    public static final int unlabeled = 0x7f0a098f;
    public static final int up = 0x7f0a0990;
    /**
     * view11, view12, view21 and view22 are blank finals set to the four consecutive values
     * 0x7f0a09bd through 0x7f0a09c0.
     */
    public static final int view11;
    public static final int view12;
    public static final int view21;
    public static final int view22;
    public static final int view_offset_helper = 0x7f0a09c6;
    public static final int visible = 0x7f0a09cd;
    public static final int wrap = 0x7f0a09f3;
    public static final int wrap_content = 0x7f0a09f4;

    static {
        // Runs once when R$id is first initialized and assigns each of the twenty-six blank finals
        // exactly once, as the language requires for a static blank final. Since every line sets a
        // literal and none depends on another, the order of these assignments has no effect on the
        // resulting values.
        image = 0x7f0a0350;
        includeTitleBarCenterTextView = 0x7f0a0360;
        includeTitleBarLeftTextView = 0x7f0a0361;
        includeTitleBarRightNoticeView1 = 0x7f0a0362;
        includeTitleBarRightNoticeView2 = 0x7f0a0363;
        includeTitleBarRightTextView1 = 0x7f0a0364;
        includeTitleBarRightTextView2 = 0x7f0a0365;
        includeTitleBarSearchClearView = 0x7f0a0366;
        includeTitleBarSearchEditView = 0x7f0a0367;
        includeTitleBarSearchIconView = 0x7f0a0368;
        includeTitleBarStatusPlaceView = 0x7f0a0369;
        includeTitleBarToolBar = 0x7f0a036a;
        iv_loading = 0x7f0a03d4;
        seekBar1 = 0x7f0a06d8;
        seekBar2 = 0x7f0a06d9;
        seekBar3 = 0x7f0a06da;
        selectorColor = 0x7f0a06ea;
        selectorPressedColor = 0x7f0a06eb;
        selectorPressedMask = 0x7f0a06ec;
        text1 = 0x7f0a0788;
        textView = 0x7f0a078f;
        tv_empty = 0x7f0a08c4;
        view11 = 0x7f0a09bd;
        view12 = 0x7f0a09be;
        view21 = 0x7f0a09bf;
        view22 = 0x7f0a09c0;
    }

    /**
     * Private and empty, so no instance can be created and every use goes through the static
     * fields.
     */
    private R$id() {}
}

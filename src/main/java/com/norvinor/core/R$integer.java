/*
 * Holds identifiers for integer resources, fifteen fields in ascending order from 0x7f0b0000. Each
 * value is a key for looking up a configured integer, for example through Resources.getInteger,
 * not the integer itself.
 */
package com.norvinor.core;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 0x7f0b0000;
    public static final int abc_config_activityShortDur = 0x7f0b0001;
    public static final int app_bar_elevation_anim_duration = 0x7f0b0002;
    public static final int bottom_sheet_slide_duration = 0x7f0b0004;
    public static final int cancel_button_image_alpha = 0x7f0b0005;
    public static final int config_tooltipAnimTime = 0x7f0b0007;
    public static final int design_snackbar_text_max_lines = 0x7f0b0008;
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0b0009;
    /**
     * Holds the identifier 0x7f0b000a, not a duration in milliseconds; the duration comes only
     * from resolving it.
     */
    public static final int hide_password_duration = 0x7f0b000a;
    public static final int mtrl_btn_anim_delay_ms = 0x7f0b000b;
    public static final int mtrl_btn_anim_duration_ms = 0x7f0b000c;
    public static final int mtrl_chip_anim_duration = 0x7f0b000d;
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b000e;
    public static final int show_password_duration = 0x7f0b000f;
    public static final int status_bar_notification_info_maxnum = 0x7f0b0010;

    private R$integer() {}
}

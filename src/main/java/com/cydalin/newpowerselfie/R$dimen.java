/*
 * Maps each named dimension resource to the integer ID the Android resource table uses for it.
 * Code passes one of these IDs to a Resources call such as getDimensionPixelSize and gets back the
 * size converted for the screen density. Every field is a static final int with a constant
 * initializer, so javac copies the number into each class that reads it instead of loading this
 * class at runtime. A class compiled against one set of values keeps those numbers until it is
 * rebuilt.
 */
package com.cydalin.newpowerselfie;

public final class R$dimen
{
    /**
     * Each ID packs three parts into 32 bits: top byte 0x7f for the app's own package, next byte
     * 0x07 shared by every dimension here, and a 16-bit entry index in the low half, so 2131165196
     * is 0x7f07000c, entry 12.
     */
    public static final int abc_action_bar_content_inset_material = 2131165196;
    /**
     * Field order is alphabetical but entry numbers are not: this one is entry 1 (2131165185 minus
     * the base 2131165184), while the line above holds entry 12, so never infer an ID from a
     * field's position.
     */
    public static final int abc_action_bar_default_height_material = 2131165185;
    public static final int abc_action_bar_default_padding_material = 2131165186;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165200;
    public static final int abc_action_bar_navigation_padding_start_material = 2131165197;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165198;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165201;
    public static final int abc_action_bar_progress_bar_size = 2131165187;
    public static final int abc_action_bar_stacked_max_height = 2131165202;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165203;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165204;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165205;
    public static final int abc_action_button_min_height_material = 2131165206;
    public static final int abc_action_button_min_width_material = 2131165207;
    public static final int abc_action_button_min_width_overflow_material = 2131165208;
    /**
     * Entry 0 of the dimension type, 0x7f070000; the 105 fields here use every entry from 0 to 104
     * exactly once, so no two dimensions share an ID.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131165184;
    public static final int abc_button_inset_horizontal_material = 2131165209;
    public static final int abc_button_inset_vertical_material = 2131165210;
    public static final int abc_button_padding_horizontal_material = 2131165211;
    public static final int abc_button_padding_vertical_material = 2131165212;
    public static final int abc_config_prefDialogWidth = 2131165190;
    public static final int abc_control_corner_material = 2131165213;
    public static final int abc_control_inset_material = 2131165214;
    public static final int abc_control_padding_material = 2131165215;
    public static final int abc_dialog_list_padding_vertical_material = 2131165216;
    public static final int abc_dialog_min_width_major = 2131165217;
    public static final int abc_dialog_min_width_minor = 2131165218;
    public static final int abc_dialog_padding_material = 2131165219;
    public static final int abc_dialog_padding_top_material = 2131165220;
    public static final int abc_disabled_alpha_material_dark = 2131165221;
    public static final int abc_disabled_alpha_material_light = 2131165222;
    public static final int abc_dropdownitem_icon_width = 2131165223;
    public static final int abc_dropdownitem_text_padding_left = 2131165224;
    public static final int abc_dropdownitem_text_padding_right = 2131165225;
    public static final int abc_edit_text_inset_bottom_material = 2131165226;
    public static final int abc_edit_text_inset_horizontal_material = 2131165227;
    public static final int abc_edit_text_inset_top_material = 2131165228;
    public static final int abc_floating_window_z = 2131165229;
    public static final int abc_list_item_padding_horizontal_material = 2131165230;
    public static final int abc_panel_menu_list_width = 2131165231;
    public static final int abc_search_view_preferred_width = 2131165232;
    public static final int abc_search_view_text_min_width = 2131165191;
    public static final int abc_switch_padding = 2131165199;
    public static final int abc_text_size_body_1_material = 2131165233;
    public static final int abc_text_size_body_2_material = 2131165234;
    public static final int abc_text_size_button_material = 2131165235;
    public static final int abc_text_size_caption_material = 2131165236;
    public static final int abc_text_size_display_1_material = 2131165237;
    public static final int abc_text_size_display_2_material = 2131165238;
    public static final int abc_text_size_display_3_material = 2131165239;
    public static final int abc_text_size_display_4_material = 2131165240;
    public static final int abc_text_size_headline_material = 2131165241;
    public static final int abc_text_size_large_material = 2131165242;
    public static final int abc_text_size_medium_material = 2131165243;
    public static final int abc_text_size_menu_material = 2131165244;
    public static final int abc_text_size_small_material = 2131165245;
    public static final int abc_text_size_subhead_material = 2131165246;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165188;
    public static final int abc_text_size_title_material = 2131165247;
    public static final int abc_text_size_title_material_toolbar = 2131165189;
    /**
     * Entries resume at 64 (2131165248 minus 2131165184) and rise by one per field from here to
     * the end, apart from the four dialog_fixed fields below.
     */
    public static final int activity_horizontal_margin = 2131165248;
    public static final int activity_vertical_margin = 2131165249;
    public static final int button_height = 2131165250;
    /**
     * These four take entries 8 through 11, among the low-numbered abc entries, so their IDs sit
     * far from their alphabetical neighbours.
     */
    public static final int dialog_fixed_height_major = 2131165192;
    public static final int dialog_fixed_height_minor = 2131165193;
    public static final int dialog_fixed_width_major = 2131165194;
    public static final int dialog_fixed_width_minor = 2131165195;
    public static final int disabled_alpha_material_dark = 2131165251;
    public static final int disabled_alpha_material_light = 2131165252;
    /**
     * The number is an ID, not a size: 2131165253 does not mean one pixel of any kind, and the
     * real value is fetched through Resources at runtime, so the name alone does not fix it.
     */
    public static final int dp_1 = 2131165253;
    public static final int dp_10 = 2131165254;
    public static final int dp_2 = 2131165255;
    public static final int dp_20 = 2131165256;
    public static final int dp_3 = 2131165257;
    public static final int dp_4 = 2131165258;
    public static final int dp_5 = 2131165259;
    public static final int dp_6 = 2131165260;
    public static final int dp_7 = 2131165261;
    public static final int dp_8 = 2131165262;
    public static final int edit_background_height = 2131165263;
    public static final int edit_background_width = 2131165264;
    public static final int home_deivder = 2131165265;
    public static final int home_tab_bar_height = 2131165266;
    public static final int indicator_bar_width = 2131165267;
    public static final int model_left = 2131165268;
    public static final int model_right = 2131165269;
    public static final int notification_large_icon_height = 2131165270;
    public static final int notification_large_icon_width = 2131165271;
    public static final int notification_subtext_size = 2131165272;
    public static final int onscreen_indicators_height = 2131165273;
    public static final int popup_item_width = 2131165274;
    /**
     * As with the dp fields, 2131165275 is only a lookup key; pass it to Resources rather than
     * using it as a measurement.
     */
    public static final int sp_1 = 2131165275;
    public static final int sp_16 = 2131165276;
    /**
     * Passing a text_size ID straight to TextView.setTextSize would set a size of over two billion
     * units; read the dimension through Resources first, then apply it.
     */
    public static final int text_size_12 = 2131165277;
    public static final int text_size_15 = 2131165278;
    public static final int text_size_16 = 2131165279;
    public static final int text_size_17 = 2131165280;
    public static final int text_size_18 = 2131165281;
    public static final int text_size_19 = 2131165282;
    public static final int text_size_20 = 2131165283;
    public static final int text_size_21 = 2131165284;
    public static final int text_size_22 = 2131165285;
    public static final int text_size_23 = 2131165286;
    public static final int text_size_24 = 2131165287;
    /**
     * Last dimension entry, 104 (0x7f070068); a new dimension needs an entry number not used above
     * to keep IDs unique.
     */
    public static final int text_size_25 = 2131165288;
}

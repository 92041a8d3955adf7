/*
 * Names each layout resource by its Android resource ID; an activity passes one to setContentView,
 * and other code passes one to LayoutInflater.inflate to build a view tree from the matching
 * layout XML. The fields are compile-time constants, so callers hold copies of these numbers and
 * must be recompiled with this class whenever IDs change. Layout IDs carry byte 0x03 in the second
 * position, which keeps them apart from the dimension, integer and raw IDs.
 */
package com.cydalin.newpowerselfie;

public final class R$layout
{
    /**
     * Entry 0 of the layout type, 2130903040 or 0x7f030000; unlike the dimension IDs, entries here
     * rise by exactly one per field in listed order.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_material = 2130903049;
    public static final int abc_dialog_title_material = 2130903050;
    public static final int abc_expanded_menu_layout = 2130903051;
    public static final int abc_list_menu_item_checkbox = 2130903052;
    public static final int abc_list_menu_item_icon = 2130903053;
    public static final int abc_list_menu_item_layout = 2130903054;
    public static final int abc_list_menu_item_radio = 2130903055;
    public static final int abc_popup_menu_item_layout = 2130903056;
    public static final int abc_screen_content_include = 2130903057;
    public static final int abc_screen_simple = 2130903058;
    public static final int abc_screen_simple_overlay_action_mode = 2130903059;
    public static final int abc_screen_toolbar = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_select_dialog_material = 2130903063;
    public static final int abc_simple_dropdown_hint = 2130903064;
    /**
     * Because the entry number tracks alphabetical position here, a layout added with an
     * earlier-sorting name can shift every later entry, so code should name the field and never
     * copy the raw number.
     */
    public static final int activity_about = 2130903065;
    public static final int activity_agreement = 2130903066;
    public static final int activity_correct = 2130903067;
    public static final int activity_correcter = 2130903068;
    /**
     * Written in hex but in the same sequence: 0x7f03001d is 2130903069, entry 29, one above
     * activity_correcter at 2130903068 and one below activity_gif_show at 2130903070.
     */
    public static final int activity_gif = 0x7f03001d;
    public static final int activity_gif_show = 2130903070;
    public static final int activity_home = 2130903071;
    public static final int activity_loadpicture = 2130903072;
    public static final int activity_location = 2130903073;
    public static final int activity_mention = 2130903074;
    public static final int activity_multi_share = 2130903075;
    public static final int activity_photo_camera_setting = 2130903076;
    public static final int activity_photo_preview = 2130903077;
    public static final int activity_photo_preview_gallery = 2130903078;
    public static final int activity_photo_setting = 2130903079;
    public static final int activity_phototaker = 2130903080;
    public static final int activity_share = 2130903081;
    public static final int activity_share_setting = 2130903082;
    public static final int activity_upload_manager = 2130903083;
    /**
     * Entries 44 and 45 differ only in their last word; mixing up the two still compiles, since
     * both are plain ints, and only shows up as the wrong layout at runtime.
     */
    public static final int baidu_fb_chatting_item_msg_text_left = 2130903084;
    public static final int baidu_fb_chatting_item_msg_text_right = 2130903085;
    public static final int baidu_fb_main_layout = 2130903086;
    public static final int bpush_download_progress = 2130903087;
    public static final int bpush_lapp_notification_layout = 2130903088;
    public static final int bpush_media_list = 2130903089;
    public static final int bpush_media_list_item = 2130903090;
    /**
     * An ID given to setContentView or inflate must be one of these layout IDs; a dimension or raw
     * ID there fails with an exception instead of inflating.
     */
    public static final int dialog_alert = 2130903091;
    public static final int dialog_alert_hideable = 2130903092;
    public static final int dialog_choosecamera = 2130903093;
    public static final int dialog_color_picker = 2130903094;
    public static final int dialog_correct = 2130903095;
    public static final int dialog_doing = 2130903096;
    public static final int dialog_gif_info = 2130903097;
    public static final int dialog_oauth = 2130903098;
    public static final int dialog_progress = 2130903099;
    public static final int dialog_rate = 2130903100;
    /**
     * The field name follows the layout file's name exactly, so renaming the file renames or
     * removes this field and breaks every reference to it.
     */
    public static final int dialog_soical_network = 2130903101;
    public static final int dialog_soical_network_list = 2130903102;
    public static final int dialog_tip = 2130903103;
    public static final int dialog_update = 2130903104;
    public static final int edit_background_item = 2130903105;
    public static final int effectgrid_item = 2130903106;
    public static final int effecttype_item = 2130903107;
    public static final int fragment_bottom = 2130903108;
    public static final int fragment_decolor = 2130903109;
    public static final int fragment_effect = 2130903110;
    public static final int fragment_face = 2130903111;
    public static final int fragment_filter_gallery = 2130903112;
    public static final int fragment_filter_guide = 2130903113;
    public static final int fragment_filter_locktip = 2130903114;
    public static final int fragment_frame_gallery = 2130903115;
    public static final int fragment_frame_guide = 2130903116;
    public static final int fragment_lefticon = 2130903117;
    public static final int fragment_multgrid = 2130903118;
    public static final int fragment_panorama = 2130903119;
    public static final int fragment_setting_bar = 2130903120;
    public static final int fragment_tiltshift = 2130903121;
    public static final int fragment_tiltshift_type = 2130903122;
    public static final int fragment_top = 2130903123;
    public static final int framegrid_item = 2130903124;
    public static final int gallery_item = 2130903125;
    public static final int gif_square_dialog_progress = 2130903126;
    public static final int gps_dialog_alert = 2130903127;
    public static final int item_folder_select = 2130903128;
    public static final int item_location_list = 2130903129;
    public static final int item_mention_pager = 2130903130;
    public static final int item_multi_share_snslist = 2130903131;
    public static final int item_photos_view = 2130903132;
    public static final int item_share_snslist = 2130903133;
    public static final int item_upload_manager = 2130903134;
    public static final int lazylist_error = 2130903135;
    public static final int lazylist_footer = 2130903136;
    public static final int lazylist_header = 2130903137;
    public static final int metion_listview_item = 2130903138;
    public static final int notification_media_action = 2130903139;
    public static final int notification_media_cancel_action = 2130903140;
    public static final int notification_share = 2130903141;
    public static final int notification_share_handler = 2130903142;
    public static final int notification_template_big_media = 2130903143;
    public static final int notification_template_big_media_narrow = 2130903144;
    public static final int notification_template_lines = 2130903145;
    public static final int notification_template_media = 2130903146;
    public static final int notification_template_part_chronometer = 2130903147;
    public static final int notification_template_part_time = 2130903148;
    public static final int popup_gif_integration = 2130903149;
    public static final int popup_gif_share_integration = 2130903150;
    public static final int popup_photos_expand = 2130903151;
    public static final int popup_share_integration = 2130903152;
    public static final int popup_topic = 2130903153;
    /**
     * The select_dialog and support_ fields sit in the same alphabetical sequence as the app's own
     * layouts, so they are numbered alongside them rather than in a separate range.
     */
    public static final int select_dialog_item_material = 2130903154;
    public static final int select_dialog_multichoice_material = 2130903155;
    public static final int select_dialog_singlechoice_material = 2130903156;
    public static final int square_dialog_progress = 2130903157;
    public static final int support_simple_spinner_dropdown_item = 2130903158;
    public static final int view_photos = 2130903159;
    public static final int water_item = 2130903160;
    /**
     * Last entry, 121 (0x7f030079), so the 122 layout fields each hold a distinct ID.
     */
    public static final int water_mark_item = 2130903161;
}

/*
 * Holds integer IDs for the app's drawable resources, one public static final int per drawable, in
 * the form that Android resource calls such as Resources.getDrawable and
 * View.setBackgroundResource take. Every value follows Android's resource ID layout 0xPPTTEEEE:
 * package byte 0x7f, type byte 0x02 shared by all fields here, and a 16-bit entry index. The class
 * has no methods and no mutable state, and callers simply read its fields. Each field is a
 * compile-time constant, so Java copies its value into every class that reads it. A changed value
 * therefore reaches only callers that are recompiled with it, and the fields can serve as switch
 * case labels.
 */
package com.cydalin.newpowerselfie;

/**
 * Fields are listed in character order of their names. For entries 0x0000 through 0x0292, each
 * entry index is one more than the previous one's, so 659 fields fill that range with no gaps or
 * repeats. Nine fields break the pattern: they sit among the others by name but hold 0x0293 to
 * 0x029b, which come after white_s. With those nine included, 668 fields cover 0x0000 to 0x029b
 * exactly once each. Never derive an ID from a neighbour's ID or from its place in this list;
 * always use the named field.
 */
public final class R$drawable {
	/**
	 * This is the lowest ID in the class. In decimal it is 2130837504: 0x7f shifted left 24 bits
	 * gives 2130706432, 0x02 shifted left 16 bits gives 131072, the entry is 0, and the three add
	 * up to 2130837504. The fields that start with abc_ fill entries 0x0000 through 0x003a, which
	 * is fifty-nine consecutive IDs.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha=0x7f020000;
	public static final int abc_btn_borderless_material=0x7f020001;
	public static final int abc_btn_check_material=0x7f020002;
	/**
	 * This entry and the _015 entry below are adjacent (0x003 and 0x004) only because their names
	 * sort next to each other. The digits in the names are not the entry offsets.
	 */
	public static final int abc_btn_check_to_on_mtrl_000=0x7f020003;
	public static final int abc_btn_check_to_on_mtrl_015=0x7f020004;
	public static final int abc_btn_default_mtrl_shape=0x7f020005;
	public static final int abc_btn_radio_material=0x7f020006;
	public static final int abc_btn_radio_to_on_mtrl_000=0x7f020007;
	public static final int abc_btn_radio_to_on_mtrl_015=0x7f020008;
	public static final int abc_btn_rating_star_off_mtrl_alpha=0x7f020009;
	public static final int abc_btn_rating_star_on_mtrl_alpha=0x7f02000a;
	/**
	 * The numeric suffixes 00001 and 00012 give entries 0x00b and 0x00c. The suffix digits do not
	 * predict the entry index.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001=0x7f02000b;
	public static final int abc_btn_switch_to_on_mtrl_00012=0x7f02000c;
	public static final int abc_cab_background_internal_bg=0x7f02000d;
	public static final int abc_cab_background_top_material=0x7f02000e;
	public static final int abc_cab_background_top_mtrl_alpha=0x7f02000f;
	public static final int abc_dialog_material_background_dark=0x7f020010;
	public static final int abc_dialog_material_background_light=0x7f020011;
	public static final int abc_edit_text_material=0x7f020012;
	public static final int abc_ic_ab_back_mtrl_am_alpha=0x7f020013;
	public static final int abc_ic_clear_mtrl_alpha=0x7f020014;
	public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f020015;
	public static final int abc_ic_go_search_api_mtrl_alpha=0x7f020016;
	public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f020017;
	public static final int abc_ic_menu_cut_mtrl_alpha=0x7f020018;
	public static final int abc_ic_menu_moreoverflow_mtrl_alpha=0x7f020019;
	public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f02001a;
	public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f02001b;
	public static final int abc_ic_menu_share_mtrl_alpha=0x7f02001c;
	public static final int abc_ic_search_api_mtrl_alpha=0x7f02001d;
	public static final int abc_ic_voice_search_api_mtrl_alpha=0x7f02001e;
	public static final int abc_item_background_holo_dark=0x7f02001f;
	public static final int abc_item_background_holo_light=0x7f020020;
	public static final int abc_list_divider_mtrl_alpha=0x7f020021;
	public static final int abc_list_focused_holo=0x7f020022;
	public static final int abc_list_longpressed_holo=0x7f020023;
	public static final int abc_list_pressed_holo_dark=0x7f020024;
	public static final int abc_list_pressed_holo_light=0x7f020025;
	public static final int abc_list_selector_background_transition_holo_dark=0x7f020026;
	public static final int abc_list_selector_background_transition_holo_light=0x7f020027;
	public static final int abc_list_selector_disabled_holo_dark=0x7f020028;
	public static final int abc_list_selector_disabled_holo_light=0x7f020029;
	public static final int abc_list_selector_holo_dark=0x7f02002a;
	public static final int abc_list_selector_holo_light=0x7f02002b;
	public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f02002c;
	public static final int abc_popup_background_mtrl_mult=0x7f02002d;
	public static final int abc_ratingbar_full_material=0x7f02002e;
	public static final int abc_spinner_mtrl_am_alpha=0x7f02002f;
	public static final int abc_spinner_textfield_background_material=0x7f020030;
	public static final int abc_switch_thumb_material=0x7f020031;
	public static final int abc_switch_track_mtrl_alpha=0x7f020032;
	public static final int abc_tab_indicator_material=0x7f020033;
	public static final int abc_tab_indicator_mtrl_alpha=0x7f020034;
	public static final int abc_text_cursor_mtrl_alpha=0x7f020035;
	public static final int abc_textfield_activated_mtrl_alpha=0x7f020036;
	public static final int abc_textfield_default_mtrl_alpha=0x7f020037;
	public static final int abc_textfield_search_activated_mtrl_alpha=0x7f020038;
	public static final int abc_textfield_search_default_mtrl_alpha=0x7f020039;
	public static final int abc_textfield_search_material=0x7f02003a;
	/**
	 * Worked decoding: 0x7f02003b has entry 0x003b, which is 59. Counting from zero, that makes it
	 * the sixtieth ID, and it comes right after the last abc_ field at 0x003a. The about_ fields
	 * run from 0x03b to 0x040.
	 */
	public static final int about_app_name=0x7f02003b;
	public static final int about_bg=0x7f02003c;
	public static final int about_icon=0x7f02003d;
	public static final int about_powercam_img=0x7f02003e;
	public static final int about_powercam_img_pressed=0x7f02003f;
	public static final int about_top_icon=0x7f020040;
	public static final int agreement=0x7f020041;
	public static final int album_photo_bg=0x7f020042;
	public static final int app_name_h=0x7f020043;
	/**
	 * The three auto_review_bottom_delete_ fields hold 0x044, 0x045 and 0x046. The related
	 * btn_auto_review_bottom_delete sorts under btn_ and sits at 0x067, so related names are not
	 * always neighbours in ID.
	 */
	public static final int auto_review_bottom_delete_disable=0x7f020044;
	public static final int auto_review_bottom_delete_normal=0x7f020045;
	public static final int auto_review_bottom_delete_touch=0x7f020046;
	/**
	 * _normal, _pressed and _selecter appear in that order here because 'n' < 'p' < 's'. That
	 * ordering gives 0x047, 0x048 and 0x049.
	 */
	public static final int back_bg_normal=0x7f020047;
	public static final int back_bg_pressed=0x7f020048;
	public static final int back_bg_selecter=0x7f020049;
	public static final int background_item_ms=0x7f02004a;
	/**
	 * The ten fields sharing this prefix fill 0x04b through 0x054 without a gap.
	 */
	public static final int baidu_fb_bg=0x7f02004b;
	public static final int baidu_fb_bottombar_bg=0x7f02004c;
	public static final int baidu_fb_btn_send=0x7f02004d;
	public static final int baidu_fb_customer_service_avatar=0x7f02004e;
	public static final int baidu_fb_edittext_bg=0x7f02004f;
	public static final int baidu_fb_main_bg=0x7f020050;
	public static final int baidu_fb_msg_left_bg=0x7f020051;
	public static final int baidu_fb_msg_right_bg=0x7f020052;
	public static final int baidu_fb_timeline_bg=0x7f020053;
	public static final int baidu_fb_user_avatar=0x7f020054;
	public static final int bitmap_background_ms=0x7f020055;
	/**
	 * The bare name bottom (0x056) sorts ahead of every bottom_ name, because a name that is a
	 * prefix of another sorts first. bottom_capture_bg therefore follows at 0x057.
	 */
	public static final int bottom=0x7f020056;
	public static final int bottom_capture_bg=0x7f020057;
	public static final int bottom_capture_flash=0x7f020058;
	public static final int bottom_capture_n=0x7f020059;
	public static final int bottom_capture_s=0x7f02005a;
	public static final int bottom_effect=0x7f02005b;
	public static final int bottom_effect_bg=0x7f02005c;
	public static final int bottom_hold=0x7f02005d;
	public static final int bottom_item_bg=0x7f02005e;
	public static final int bottom_item_pressed=0x7f02005f;
	public static final int bottom_model_n=0x7f020060;
	/**
	 * The six bpush_ fields run 0x061 to 0x066.
	 */
	public static final int bpush_gray_logo=0x7f020061;
	public static final int bpush_lapp_notification_status_icon=0x7f020062;
	public static final int bpush_list_item_bg=0x7f020063;
	public static final int bpush_message_prompt=0x7f020064;
	public static final int bpush_return_btn=0x7f020065;
	public static final int bpush_top_bg=0x7f020066;
	public static final int btn_auto_review_bottom_delete=0x7f020067;
	public static final int btn_bg_gray=0x7f020068;
	public static final int btn_close=0x7f020069;
	public static final int btn_decolor_lock=0x7f02006a;
	public static final int btn_decolor_type=0x7f02006b;
	public static final int btn_general=0x7f02006c;
	public static final int btn_gray_normal=0x7f02006d;
	public static final int btn_gray_touch=0x7f02006e;
	public static final int btn_nofilter=0x7f02006f;
	public static final int btn_pressed=0x7f020070;
	public static final int btn_unpressed=0x7f020071;
	/**
	 * butn_ sorts after btn_ because 'u' follows 't'. That places these fields at 0x072 onward,
	 * after btn_unpressed at 0x071.
	 */
	public static final int butn_bg_topic_check_off=0x7f020072;
	public static final int butn_bg_topic_check_on=0x7f020073;
	public static final int butn_mention=0x7f020074;
	public static final int butn_mention_disable=0x7f020075;
	public static final int butn_mention_normal=0x7f020076;
	public static final int butn_mention_pressed=0x7f020077;
	public static final int butn_pressed=0x7f020078;
	public static final int butn_selected=0x7f020079;
	public static final int butn_topic=0x7f02007a;
	public static final int butn_topic_disable=0x7f02007b;
	public static final int butn_topic_normal=0x7f02007c;
	public static final int butn_topic_pressed=0x7f02007d;
	public static final int butn_trans=0x7f02007e;
	/**
	 * button_capture_lock_* sorts between button_capture_bg and button_capture_normal, since 'l'
	 * falls between 'b' and 'n'. As a result button_capture_bg is 0x07f but button_capture_normal
	 * is 0x083, not 0x080. The other button_ groups have no such insert, and their _bg, _normal
	 * and _pressed fields are consecutive; for example button_effect_ is 0x085, 0x086 and 0x087.
	 */
	public static final int button_capture_bg=0x7f02007f;
	public static final int button_capture_lock_bg=0x7f020080;
	public static final int button_capture_lock_normal=0x7f020081;
	public static final int button_capture_lock_pressed=0x7f020082;
	public static final int button_capture_normal=0x7f020083;
	public static final int button_capture_pressed=0x7f020084;
	public static final int button_effect_bg=0x7f020085;
	public static final int button_effect_normal=0x7f020086;
	public static final int button_effect_pressed=0x7f020087;
	public static final int button_frame_bg=0x7f020088;
	public static final int button_frame_normal=0x7f020089;
	public static final int button_frame_pressed=0x7f02008a;
	public static final int button_gallery_bg=0x7f02008b;
	public static final int button_gallery_normal=0x7f02008c;
	public static final int button_gallery_pressed=0x7f02008d;
	/**
	 * button_pause_ ends in _select rather than _pressed. It still sorts last of its three, at
	 * 0x090.
	 */
	public static final int button_pause_bg=0x7f02008e;
	public static final int button_pause_normal=0x7f02008f;
	public static final int button_pause_select=0x7f020090;
	public static final int button_setting_bg=0x7f020091;
	public static final int button_setting_normal=0x7f020092;
	public static final int button_setting_pressed=0x7f020093;
	/**
	 * The five camera_bottom_ fields run 0x094 to 0x098 in suffix order: capture, decolor, face,
	 * pan, tilt.
	 */
	public static final int camera_bottom_capture=0x7f020094;
	public static final int camera_bottom_decolor=0x7f020095;
	public static final int camera_bottom_face=0x7f020096;
	public static final int camera_bottom_pan=0x7f020097;
	public static final int camera_bottom_tilt=0x7f020098;
	public static final int camera_control_bar=0x7f020099;
	public static final int camera_s=0x7f02009a;
	public static final int capture_color_size=0x7f02009b;
	/**
	 * The capture_decolor_ fields span 0x09c to 0x0a1. capture_color_size (0x09b) comes just
	 * before them because "col" sorts before "dec".
	 */
	public static final int capture_decolor_bg=0x7f02009c;
	public static final int capture_decolor_fg=0x7f02009d;
	public static final int capture_decolor_keep=0x7f02009e;
	public static final int capture_decolor_lock=0x7f02009f;
	public static final int capture_decolor_remove=0x7f0200a0;
	public static final int capture_decolor_unlock=0x7f0200a1;
	public static final int capture_light_bg=0x7f0200a2;
	public static final int check_update_img=0x7f0200a3;
	public static final int check_update_img_pressed=0x7f0200a4;
	public static final int checkbox_topic=0x7f0200a5;
	public static final int click_mark_img=0x7f0200a6;
	public static final int close_button_selecter=0x7f0200a7;
	public static final int close_normal=0x7f0200a8;
	public static final int close_select=0x7f0200a9;
	public static final int close_selecter=0x7f0200aa;
	public static final int club_s=0x7f0200ab;
	public static final int color_picker_frame=0x7f0200ac;
	/**
	 * This is one of the nine fields outside the sorted run. Its name places it between
	 * color_picker_frame (0x0ac) and common_full_open_on_phone (0x0ad), yet its ID is 0x293, so
	 * the two fields around it are consecutive.
	 */
	public static final int combo_progress=0x7f020293;
	public static final int common_full_open_on_phone=0x7f0200ad;
	/**
	 * The twenty common_google_signin_btn_ fields run 0x0ae through 0x0c1. They form four groups
	 * of five: icon_dark, icon_light, text_dark and text_light. In each group the bare name comes
	 * first, followed by _disabled, _focused, _normal and _pressed. For example, icon_light is
	 * 0x0b3 and icon_light_pressed is 0x0b7.
	 */
	public static final int common_google_signin_btn_icon_dark=0x7f0200ae;
	public static final int common_google_signin_btn_icon_dark_disabled=0x7f0200af;
	public static final int common_google_signin_btn_icon_dark_focused=0x7f0200b0;
	public static final int common_google_signin_btn_icon_dark_normal=0x7f0200b1;
	public static final int common_google_signin_btn_icon_dark_pressed=0x7f0200b2;
	public static final int common_google_signin_btn_icon_light=0x7f0200b3;
	public static final int common_google_signin_btn_icon_light_disabled=0x7f0200b4;
	public static final int common_google_signin_btn_icon_light_focused=0x7f0200b5;
	public static final int common_google_signin_btn_icon_light_normal=0x7f0200b6;
	public static final int common_google_signin_btn_icon_light_pressed=0x7f0200b7;
	public static final int common_google_signin_btn_text_dark=0x7f0200b8;
	public static final int common_google_signin_btn_text_dark_disabled=0x7f0200b9;
	public static final int common_google_signin_btn_text_dark_focused=0x7f0200ba;
	public static final int common_google_signin_btn_text_dark_normal=0x7f0200bb;
	public static final int common_google_signin_btn_text_dark_pressed=0x7f0200bc;
	public static final int common_google_signin_btn_text_light=0x7f0200bd;
	public static final int common_google_signin_btn_text_light_disabled=0x7f0200be;
	public static final int common_google_signin_btn_text_light_focused=0x7f0200bf;
	public static final int common_google_signin_btn_text_light_normal=0x7f0200c0;
	public static final int common_google_signin_btn_text_light_pressed=0x7f0200c1;
	/**
	 * This single field at 0x0c2 separates the two twenty-entry families. As a result, the first
	 * plus entry is 0x0c3 rather than 0x0c2.
	 */
	public static final int common_ic_googleplayservices=0x7f0200c2;
	/**
	 * The twenty common_plus_signin_btn_ fields run 0x0c3 through 0x0d6, in the same
	 * five-per-group order as the google group above.
	 */
	public static final int common_plus_signin_btn_icon_dark=0x7f0200c3;
	public static final int common_plus_signin_btn_icon_dark_disabled=0x7f0200c4;
	public static final int common_plus_signin_btn_icon_dark_focused=0x7f0200c5;
	public static final int common_plus_signin_btn_icon_dark_normal=0x7f0200c6;
	public static final int common_plus_signin_btn_icon_dark_pressed=0x7f0200c7;
	public static final int common_plus_signin_btn_icon_light=0x7f0200c8;
	public static final int common_plus_signin_btn_icon_light_disabled=0x7f0200c9;
	public static final int common_plus_signin_btn_icon_light_focused=0x7f0200ca;
	public static final int common_plus_signin_btn_icon_light_normal=0x7f0200cb;
	public static final int common_plus_signin_btn_icon_light_pressed=0x7f0200cc;
	public static final int common_plus_signin_btn_text_dark=0x7f0200cd;
	public static final int common_plus_signin_btn_text_dark_disabled=0x7f0200ce;
	public static final int common_plus_signin_btn_text_dark_focused=0x7f0200cf;
	public static final int common_plus_signin_btn_text_dark_normal=0x7f0200d0;
	public static final int common_plus_signin_btn_text_dark_pressed=0x7f0200d1;
	public static final int common_plus_signin_btn_text_light=0x7f0200d2;
	public static final int common_plus_signin_btn_text_light_disabled=0x7f0200d3;
	public static final int common_plus_signin_btn_text_light_focused=0x7f0200d4;
	public static final int common_plus_signin_btn_text_light_normal=0x7f0200d5;
	public static final int common_plus_signin_btn_text_light_pressed=0x7f0200d6;
	public static final int dialog_bg=0x7f0200d7;
	/**
	 * diver_black is outside the run at 0x294. divider_line therefore follows dialog_bg directly,
	 * at 0x0d8 after 0x0d7, even though diver_black sorts between them ("dive" before "divi").
	 */
	public static final int diver_black=0x7f020294;
	public static final int divider_line=0x7f0200d8;
	public static final int down_arrow=0x7f0200d9;
	/**
	 * edit_second_bg is outside the run at 0x295. effect_disable (0x0da) follows down_arrow
	 * (0x0d9) directly.
	 */
	public static final int edit_second_bg=0x7f020295;
	public static final int effect_disable=0x7f0200da;
	public static final int effect_normal=0x7f0200db;
	/**
	 * face_detect (0x0df) sorts between the face_big_ fields (0x0dc to 0x0de) and the face_micro_
	 * fields (0x0e0 to 0x0e2). This is because 'd' falls between 'b' and 'm'.
	 */
	public static final int face_big_bg=0x7f0200dc;
	public static final int face_big_n=0x7f0200dd;
	public static final int face_big_s=0x7f0200de;
	public static final int face_detect=0x7f0200df;
	public static final int face_micro_bg=0x7f0200e0;
	public static final int face_micro_n=0x7f0200e1;
	public static final int face_micro_s=0x7f0200e2;
	public static final int feed_back_img=0x7f0200e3;
	public static final int feed_back_img_pressed=0x7f0200e4;
	public static final int feedback_normal=0x7f0200e5;
	public static final int feedback_pressed=0x7f0200e6;
	public static final int feedback_selecter=0x7f0200e7;
	public static final int filter_new=0x7f0200e8;
	public static final int flag_s=0x7f0200e9;
	public static final int flash_butn_bg=0x7f0200ea;
	public static final int flower_s=0x7f0200eb;
	public static final int fragment_bottom_bg=0x7f0200ec;
	public static final int frame=0x7f0200ed;
	public static final int frame_alpha=0x7f0200ee;
	public static final int frame_size=0x7f0200ef;
	public static final int frame_text_color_selecter=0x7f0200f0;
	public static final int gallery_pictures=0x7f0200f1;
	/**
	 * Both gallery_title_bar_ fields lie outside the run, at 0x296 and 0x297. garden_s (0x0f2)
	 * follows gallery_pictures (0x0f1) directly.
	 */
	public static final int gallery_title_bar_bg=0x7f020296;
	public static final int gallery_title_bar_bg_half_transparent=0x7f020297;
	public static final int garden_s=0x7f0200f2;
	/**
	 * Each gif_ group places the bare name before _normal and _touch: gif_ab covers 0x0f3 to 0x0f5
	 * and gif_ba covers 0x0f6 to 0x0f8.
	 */
	public static final int gif_ab=0x7f0200f3;
	public static final int gif_ab_normal=0x7f0200f4;
	public static final int gif_ab_touch=0x7f0200f5;
	public static final int gif_ba=0x7f0200f6;
	public static final int gif_ba_normal=0x7f0200f7;
	public static final int gif_ba_touch=0x7f0200f8;
	public static final int gif_info=0x7f0200f9;
	public static final int give_star_img=0x7f0200fa;
	public static final int give_star_img_pressed=0x7f0200fb;
	public static final int gps_search=0x7f0200fc;
	public static final int green_s=0x7f0200fd;
	public static final int grid_s=0x7f0200fe;
	/**
	 * The nine group_ fields fill 0x0ff to 0x107, in name order.
	 */
	public static final int group_ambilight=0x7f0200ff;
	public static final int group_black_white=0x7f020100;
	public static final int group_flavors=0x7f020101;
	public static final int group_hand_painted=0x7f020102;
	public static final int group_hip_hop_funny=0x7f020103;
	public static final int group_lomo=0x7f020104;
	public static final int group_magic_skin=0x7f020105;
	public static final int group_pip=0x7f020106;
	public static final int group_retro_classics=0x7f020107;
	/**
	 * hand (0x108) and hand2 (0x109) come before handd1, because the bare name is a prefix and '2'
	 * sorts before 'd'. The twelve hand{d,l,r,u}{1,2,3} fields then run 0x10a to 0x115, with
	 * letter as the outer order and digit as the inner order; for example, handr1 is 0x110.
	 */
	public static final int hand=0x7f020108;
	public static final int hand2=0x7f020109;
	public static final int handd1=0x7f02010a;
	public static final int handd2=0x7f02010b;
	public static final int handd3=0x7f02010c;
	public static final int handl1=0x7f02010d;
	public static final int handl2=0x7f02010e;
	public static final int handl3=0x7f02010f;
	public static final int handr1=0x7f020110;
	public static final int handr2=0x7f020111;
	public static final int handr3=0x7f020112;
	public static final int handu1=0x7f020113;
	public static final int handu2=0x7f020114;
	public static final int handu3=0x7f020115;
	public static final int heart_s=0x7f020116;
	/**
	 * The home_ fields form three _normal, _selected and _selecter triples from 0x117 to 0x11f.
	 */
	public static final int home_ads_normal=0x7f020117;
	public static final int home_ads_selected=0x7f020118;
	public static final int home_ads_selecter=0x7f020119;
	public static final int home_capture_normal=0x7f02011a;
	public static final int home_capture_selected=0x7f02011b;
	public static final int home_capture_selecter=0x7f02011c;
	public static final int home_gallery_normal=0x7f02011d;
	public static final int home_gallery_selected=0x7f02011e;
	public static final int home_gallery_selecter=0x7f02011f;
	public static final int ic_launcher=0x7f020120;
	public static final int icon_app=0x7f020121;
	/**
	 * The icon_focus_ and icon_meter_ fields run 0x122 to 0x125. In this group "b" sorts before
	 * "fail" and "ok".
	 */
	public static final int icon_focus_b=0x7f020122;
	public static final int icon_focus_fail=0x7f020123;
	public static final int icon_focus_ok=0x7f020124;
	public static final int icon_meter_b=0x7f020125;
	/**
	 * Each img_ triple here is _normal, _pressed, _selecter in consecutive IDs; horizontal_flip is
	 * 0x126 to 0x128.
	 */
	public static final int img_horizontal_flip_normal=0x7f020126;
	public static final int img_horizontal_flip_pressed=0x7f020127;
	public static final int img_horizontal_flip_selecter=0x7f020128;
	public static final int img_pic_filter_normal=0x7f020129;
	public static final int img_pic_filter_pressed=0x7f02012a;
	public static final int img_pic_filter_selecter=0x7f02012b;
	public static final int img_pic_operation_normal=0x7f02012c;
	public static final int img_pic_operation_pressed=0x7f02012d;
	public static final int img_pic_operation_selecter=0x7f02012e;
	public static final int img_rotate_normal=0x7f02012f;
	public static final int img_rotate_pressed=0x7f020130;
	public static final int img_rotate_selecter=0x7f020131;
	/**
	 * Within the img_type_ fields (0x132 to 0x141), img_type_bg_sel sits at 0x135, between the
	 * back and blur groups. Most groups are bare name, _normal, _pressed, but the bg_sel insert
	 * shifts every later group by one.
	 */
	public static final int img_type_back=0x7f020132;
	public static final int img_type_back_normal=0x7f020133;
	public static final int img_type_back_pressed=0x7f020134;
	public static final int img_type_bg_sel=0x7f020135;
	public static final int img_type_blur=0x7f020136;
	public static final int img_type_blur_normal=0x7f020137;
	public static final int img_type_blur_pressed=0x7f020138;
	public static final int img_type_color=0x7f020139;
	public static final int img_type_color_normal=0x7f02013a;
	public static final int img_type_color_pressed=0x7f02013b;
	public static final int img_type_none=0x7f02013c;
	public static final int img_type_none_normal=0x7f02013d;
	public static final int img_type_none_pressed=0x7f02013e;
	public static final int img_type_texture=0x7f02013f;
	public static final int img_type_texture_normal=0x7f020140;
	public static final int img_type_texture_pressed=0x7f020141;
	public static final int img_vertical_flip_normal=0x7f020142;
	public static final int img_vertical_flip_pressed=0x7f020143;
	public static final int img_vertical_flip_selecter=0x7f020144;
	public static final int img_water_mark_normal=0x7f020145;
	public static final int img_water_mark_pressed=0x7f020146;
	public static final int img_water_mark_selecter=0x7f020147;
	public static final int kiss_s=0x7f020148;
	public static final int left_arrow=0x7f020149;
	public static final int light_none=0x7f02014a;
	public static final int list_sp=0x7f02014b;
	public static final int loading_bg=0x7f02014c;
	public static final int lock=0x7f02014d;
	public static final int lock_big=0x7f02014e;
	public static final int lock_s=0x7f02014f;
	/**
	 * main_bg is outside the run at 0x298. mask (0x150) follows lock_s (0x14f) directly.
	 */
	public static final int main_bg=0x7f020298;
	public static final int mask=0x7f020150;
	public static final int metion_checkbox_n=0x7f020151;
	public static final int metion_checkbox_s=0x7f020152;
	/**
	 * move_bg_h and move_bg_v (0x154, 0x155) split the single-letter move_ fields, because "bg"
	 * sorts after "b" but before "l". move_l therefore comes at 0x156.
	 */
	public static final int move_b=0x7f020153;
	public static final int move_bg_h=0x7f020154;
	public static final int move_bg_v=0x7f020155;
	public static final int move_l=0x7f020156;
	public static final int move_r=0x7f020157;
	public static final int move_t=0x7f020158;
	public static final int multi_douban_bg=0x7f020159;
	public static final int multi_facebook_bg=0x7f02015a;
	/**
	 * The nine multi_grid_1_ layouts come first, as _n, _s pairs from 0x15b to 0x16c. They lead
	 * because '_' sorts before 'x', so multi_grid_1_4x1_s at 0x16c still comes before
	 * multi_grid_1x1_n.
	 */
	public static final int multi_grid_1_1x1_n=0x7f02015b;
	public static final int multi_grid_1_1x1_s=0x7f02015c;
	public static final int multi_grid_1_1x2_n=0x7f02015d;
	public static final int multi_grid_1_1x2_s=0x7f02015e;
	public static final int multi_grid_1_1x3_n=0x7f02015f;
	public static final int multi_grid_1_1x3_s=0x7f020160;
	public static final int multi_grid_1_1x4_n=0x7f020161;
	public static final int multi_grid_1_1x4_s=0x7f020162;
	public static final int multi_grid_1_2x1_n=0x7f020163;
	public static final int multi_grid_1_2x1_s=0x7f020164;
	public static final int multi_grid_1_2x2_n=0x7f020165;
	public static final int multi_grid_1_2x2_s=0x7f020166;
	public static final int multi_grid_1_3x1_n=0x7f020167;
	public static final int multi_grid_1_3x1_s=0x7f020168;
	public static final int multi_grid_1_3x3_n=0x7f020169;
	public static final int multi_grid_1_3x3_s=0x7f02016a;
	public static final int multi_grid_1_4x1_n=0x7f02016b;
	public static final int multi_grid_1_4x1_s=0x7f02016c;
	/**
	 * multi_grid_1x1_normal_bg (0x16e) lies between multi_grid_1x1_n (0x16d) and multi_grid_1x1_s
	 * (0x16f), so this _n and _s pair is two entries apart. The other plain-layout pairs from 1x2
	 * on are adjacent.
	 */
	public static final int multi_grid_1x1_n=0x7f02016d;
	public static final int multi_grid_1x1_normal_bg=0x7f02016e;
	public static final int multi_grid_1x1_s=0x7f02016f;
	public static final int multi_grid_1x1_selected_bg=0x7f020170;
	public static final int multi_grid_1x2_n=0x7f020171;
	public static final int multi_grid_1x2_s=0x7f020172;
	public static final int multi_grid_1x3_n=0x7f020173;
	public static final int multi_grid_1x3_s=0x7f020174;
	public static final int multi_grid_1x4_n=0x7f020175;
	public static final int multi_grid_1x4_s=0x7f020176;
	public static final int multi_grid_2x1_n=0x7f020177;
	public static final int multi_grid_2x1_s=0x7f020178;
	public static final int multi_grid_2x2_n=0x7f020179;
	public static final int multi_grid_2x2_s=0x7f02017a;
	public static final int multi_grid_3x1_n=0x7f02017b;
	public static final int multi_grid_3x1_s=0x7f02017c;
	public static final int multi_grid_3x3_n=0x7f02017d;
	public static final int multi_grid_3x3_s=0x7f02017e;
	public static final int multi_grid_4x1_n=0x7f02017f;
	public static final int multi_grid_4x1_s=0x7f020180;
	/**
	 * The 4x3 layout appears only as _normal_bg and _selected_bg (0x181, 0x182), with no _n and _s
	 * pair. multi_grid_bg follows at 0x183.
	 */
	public static final int multi_grid_4x3_normal_bg=0x7f020181;
	public static final int multi_grid_4x3_selected_bg=0x7f020182;
	public static final int multi_grid_bg=0x7f020183;
	/**
	 * The eighteen multi_grid_item_*_selecter fields run 0x184 to 0x195 in the same layout order
	 * as the pairs above, with the 1_ layouts first. For example, multi_grid_item_1x1_selecter is
	 * the tenth of them, at 0x18d.
	 */
	public static final int multi_grid_item_1_1x1_selecter=0x7f020184;
	public static final int multi_grid_item_1_1x2_selecter=0x7f020185;
	public static final int multi_grid_item_1_1x3_selecter=0x7f020186;
	public static final int multi_grid_item_1_1x4_selecter=0x7f020187;
	public static final int multi_grid_item_1_2x1_selecter=0x7f020188;
	public static final int multi_grid_item_1_2x2_selecter=0x7f020189;
	public static final int multi_grid_item_1_3x1_selecter=0x7f02018a;
	public static final int multi_grid_item_1_3x3_selecter=0x7f02018b;
	public static final int multi_grid_item_1_4x1_selecter=0x7f02018c;
	public static final int multi_grid_item_1x1_selecter=0x7f02018d;
	public static final int multi_grid_item_1x2_selecter=0x7f02018e;
	public static final int multi_grid_item_1x3_selecter=0x7f02018f;
	public static final int multi_grid_item_1x4_selecter=0x7f020190;
	public static final int multi_grid_item_2x1_selecter=0x7f020191;
	public static final int multi_grid_item_2x2_selecter=0x7f020192;
	public static final int multi_grid_item_3x1_selecter=0x7f020193;
	public static final int multi_grid_item_3x3_selecter=0x7f020194;
	public static final int multi_grid_item_4x1_selecter=0x7f020195;
	/**
	 * Three multi_*_bg fields precede the fourteen multi_sns_logo_ fields, which run 0x199 to
	 * 0x1a6 as bare-name and _d pairs. The remaining multi_*_bg fields follow at 0x1a7 and 0x1a8.
	 */
	public static final int multi_qzone_bg=0x7f020196;
	public static final int multi_renren_bg=0x7f020197;
	public static final int multi_sina_bg=0x7f020198;
	public static final int multi_sns_logo_douban=0x7f020199;
	public static final int multi_sns_logo_douban_d=0x7f02019a;
	public static final int multi_sns_logo_facebook=0x7f02019b;
	public static final int multi_sns_logo_facebook_d=0x7f02019c;
	public static final int multi_sns_logo_qzone=0x7f02019d;
	public static final int multi_sns_logo_qzone_d=0x7f02019e;
	public static final int multi_sns_logo_renren=0x7f02019f;
	public static final int multi_sns_logo_renren_d=0x7f0201a0;
	public static final int multi_sns_logo_sina=0x7f0201a1;
	public static final int multi_sns_logo_sina_d=0x7f0201a2;
	public static final int multi_sns_logo_tencent=0x7f0201a3;
	public static final int multi_sns_logo_tencent_d=0x7f0201a4;
	public static final int multi_sns_logo_twitter=0x7f0201a5;
	public static final int multi_sns_logo_twitter_d=0x7f0201a6;
	public static final int multi_tencent_bg=0x7f0201a7;
	public static final int multi_twitter_bg=0x7f0201a8;
	public static final int no_filter_normal=0x7f0201a9;
	public static final int no_filter_select=0x7f0201aa;
	public static final int no_sharing_task=0x7f0201ab;
	public static final int none_icon=0x7f0201ac;
	/**
	 * notification_template_icon_bg is outside the run at 0x299. photo_button_bg (0x1ad) follows
	 * none_icon (0x1ac) directly.
	 */
	public static final int notification_template_icon_bg=0x7f020299;
	public static final int photo_button_bg=0x7f0201ad;
	public static final int photo_cap=0x7f0201ae;
	public static final int popup_facebook_bg=0x7f0201af;
	public static final int popup_qzone_bg=0x7f0201b0;
	public static final int popup_sina_bg=0x7f0201b1;
	public static final int popup_tencent_bg=0x7f0201b2;
	public static final int popup_twitter_bg=0x7f0201b3;
	public static final int preview_bg=0x7f0201b4;
	public static final int progress_drawable_large=0x7f0201b5;
	public static final int progress_drawable_small=0x7f0201b6;
	/**
	 * The puzzle_btn_bg_ fields are at 0x1b7 and 0x1b8, but selector_puzzle_btn_bg sorts under s
	 * and sits at 0x1c3, far from them.
	 */
	public static final int puzzle_btn_bg_normal=0x7f0201b7;
	public static final int puzzle_btn_bg_pressed=0x7f0201b8;
	public static final int rabbit=0x7f0201b9;
	public static final int right_arrow=0x7f0201ba;
	public static final int round_rectangle=0x7f0201bb;
	public static final int round_rectangle2=0x7f0201bc;
	public static final int sample=0x7f0201bd;
	public static final int seekbar_bg=0x7f0201be;
	public static final int seekbar_progress=0x7f0201bf;
	public static final int seekbar_progress_pic=0x7f0201c0;
	public static final int seekbar_thumb_unclick=0x7f0201c1;
	public static final int select=0x7f0201c2;
	public static final int selector_puzzle_btn_bg=0x7f0201c3;
	/**
	 * The twenty-seven setting_ fields fill 0x1c4 to 0x1de. Their selecter and image fields
	 * interleave by full name rather than by feature.
	 */
	public static final int setting_about_selecter=0x7f0201c4;
	public static final int setting_bar_bg=0x7f0201c5;
	public static final int setting_bar_bg_selecter=0x7f0201c6;
	public static final int setting_bar_extra_normal=0x7f0201c7;
	public static final int setting_bar_extra_pressed=0x7f0201c8;
	public static final int setting_bar_extra_selecter=0x7f0201c9;
	public static final int setting_bar_more_normal=0x7f0201ca;
	public static final int setting_bar_more_pressed=0x7f0201cb;
	public static final int setting_bar_more_selecter=0x7f0201cc;
	public static final int setting_bar_thumb=0x7f0201cd;
	public static final int setting_bar_time_normal=0x7f0201ce;
	public static final int setting_bar_time_pressed=0x7f0201cf;
	public static final int setting_bar_time_selecter=0x7f0201d0;
	public static final int setting_camera_selecter=0x7f0201d1;
	public static final int setting_check_update_selecter=0x7f0201d2;
	public static final int setting_feed_back_selecter=0x7f0201d3;
	public static final int setting_give_star_selecter=0x7f0201d4;
	public static final int setting_item_selecter=0x7f0201d5;
	public static final int setting_seekbar_progress=0x7f0201d6;
	public static final int setting_sns_img=0x7f0201d7;
	public static final int setting_sns_img_pressed=0x7f0201d8;
	public static final int setting_sns_selecter=0x7f0201d9;
	public static final int setting_social_selecter=0x7f0201da;
	public static final int setting_tell_friend_selecter=0x7f0201db;
	public static final int setting_text_color=0x7f0201dc;
	public static final int setting_upload_selecter=0x7f0201dd;
	public static final int setting_version_text_color=0x7f0201de;
	/**
	 * The thirty-one share_ fields run 0x1df to 0x1fd. Names are used as spelled, so
	 * share_soical_network_img (0x1fa) sorts after share_social_layout_selecter (0x1f9).
	 */
	public static final int share_camera_img=0x7f0201df;
	public static final int share_camera_img_pressed=0x7f0201e0;
	public static final int share_cancel_normal=0x7f0201e1;
	public static final int share_cancel_pressed=0x7f0201e2;
	public static final int share_cancel_selecter=0x7f0201e3;
	public static final int share_expired=0x7f0201e4;
	public static final int share_fail=0x7f0201e5;
	public static final int share_location_bg=0x7f0201e6;
	public static final int share_location_n=0x7f0201e7;
	public static final int share_location_s=0x7f0201e8;
	public static final int share_more_normal=0x7f0201e9;
	public static final int share_more_pressed=0x7f0201ea;
	public static final int share_more_selecter=0x7f0201eb;
	public static final int share_one_click_normal=0x7f0201ec;
	public static final int share_one_click_pressed=0x7f0201ed;
	public static final int share_one_click_selecter=0x7f0201ee;
	public static final int share_pen=0x7f0201ef;
	public static final int share_photo_delete_normal=0x7f0201f0;
	public static final int share_photo_delete_pressed=0x7f0201f1;
	public static final int share_photo_delete_selecter=0x7f0201f2;
	public static final int share_photo_num=0x7f0201f3;
	public static final int share_retry_normal=0x7f0201f4;
	public static final int share_retry_pressed=0x7f0201f5;
	public static final int share_retry_selecter=0x7f0201f6;
	public static final int share_social_layout_normal=0x7f0201f7;
	public static final int share_social_layout_pressed=0x7f0201f8;
	public static final int share_social_layout_selecter=0x7f0201f9;
	public static final int share_soical_network_img=0x7f0201fa;
	public static final int share_soical_network_img_pressed=0x7f0201fb;
	public static final int share_succ=0x7f0201fc;
	public static final int share_top_tip=0x7f0201fd;
	public static final int silent_normal=0x7f0201fe;
	public static final int silent_sel=0x7f0201ff;
	public static final int silent_selecter=0x7f020200;
	public static final int simple_notification_icon=0x7f020201;
	public static final int smile_detect=0x7f020202;
	public static final int snail=0x7f020203;
	/**
	 * The thirty-eight sns_ fields fill 0x204 to 0x229. Inside them, the sns_logo_ pairs (0x207 to
	 * 0x214) are separate IDs from the multi_sns_logo_ pairs (0x199 to 0x1a6) with the same
	 * suffixes, so one set cannot stand in for the other.
	 */
	public static final int sns_instagram_btn_bg=0x7f020204;
	public static final int sns_instagram_btn_n=0x7f020205;
	public static final int sns_instagram_btn_s=0x7f020206;
	public static final int sns_logo_douban=0x7f020207;
	public static final int sns_logo_douban_d=0x7f020208;
	public static final int sns_logo_facebook=0x7f020209;
	public static final int sns_logo_facebook_d=0x7f02020a;
	public static final int sns_logo_qzone=0x7f02020b;
	public static final int sns_logo_qzone_d=0x7f02020c;
	public static final int sns_logo_renren=0x7f02020d;
	public static final int sns_logo_renren_d=0x7f02020e;
	public static final int sns_logo_sina=0x7f02020f;
	public static final int sns_logo_sina_d=0x7f020210;
	public static final int sns_logo_tencent=0x7f020211;
	public static final int sns_logo_tencent_d=0x7f020212;
	public static final int sns_logo_twitter=0x7f020213;
	public static final int sns_logo_twitter_d=0x7f020214;
	public static final int sns_mail_btn_bg=0x7f020215;
	public static final int sns_mail_btn_n=0x7f020216;
	public static final int sns_mail_btn_s=0x7f020217;
	public static final int sns_qq_btn_bg=0x7f020218;
	public static final int sns_qq_btn_n=0x7f020219;
	public static final int sns_qq_btn_s=0x7f02021a;
	public static final int sns_qzone_btn_bg=0x7f02021b;
	public static final int sns_qzone_btn_n=0x7f02021c;
	public static final int sns_qzone_btn_s=0x7f02021d;
	public static final int sns_tumblr_btn_bg=0x7f02021e;
	public static final int sns_tumblr_btn_n=0x7f02021f;
	public static final int sns_tumblr_btn_s=0x7f020220;
	public static final int sns_wechatf_btn_bg=0x7f020221;
	public static final int sns_wechatf_btn_n=0x7f020222;
	public static final int sns_wechatf_btn_s=0x7f020223;
	public static final int sns_wechatg_btn_bg=0x7f020224;
	public static final int sns_wechatg_btn_n=0x7f020225;
	public static final int sns_wechatg_btn_s=0x7f020226;
	public static final int sns_whatsapp_btn_bg=0x7f020227;
	public static final int sns_whatsapp_btn_n=0x7f020228;
	public static final int sns_whatsapp_btn_s=0x7f020229;
	public static final int social_list_selecter=0x7f02022a;
	public static final int social_normal=0x7f02022b;
	public static final int social_select=0x7f02022c;
	public static final int spot_s=0x7f02022d;
	public static final int star_s=0x7f02022e;
	public static final int start1=0x7f02022f;
	public static final int tell_friend_img=0x7f020230;
	public static final int tell_friend_img_pressed=0x7f020231;
	/**
	 * The tiltshfit_ fields (c, f, h, o, v as _n, _s pairs, 0x232 to 0x23b) sort before the
	 * tiltshift_*_bg fields (0x23c to 0x240) because "shf" precedes "shi". tiltshfit_c_n and
	 * tiltshift_c_bg are therefore ten entries apart.
	 */
	public static final int tiltshfit_c_n=0x7f020232;
	public static final int tiltshfit_c_s=0x7f020233;
	public static final int tiltshfit_f_n=0x7f020234;
	public static final int tiltshfit_f_s=0x7f020235;
	public static final int tiltshfit_h_n=0x7f020236;
	public static final int tiltshfit_h_s=0x7f020237;
	public static final int tiltshfit_o_n=0x7f020238;
	public static final int tiltshfit_o_s=0x7f020239;
	public static final int tiltshfit_v_n=0x7f02023a;
	public static final int tiltshfit_v_s=0x7f02023b;
	public static final int tiltshift_c_bg=0x7f02023c;
	public static final int tiltshift_f_bg=0x7f02023d;
	public static final int tiltshift_h_bg=0x7f02023e;
	public static final int tiltshift_o_bg=0x7f02023f;
	public static final int tiltshift_v_bg=0x7f020240;
	public static final int time_selecter=0x7f020241;
	public static final int title_bg=0x7f020242;
	/**
	 * Both toolbar_butn_bg_ fields lie outside the run, at 0x29a and 0x29b; 0x29b is the highest
	 * ID in the class. top_bg (0x243) follows title_bg (0x242) directly.
	 */
	public static final int toolbar_butn_bg_normal=0x7f02029a;
	public static final int toolbar_butn_bg_pressed=0x7f02029b;
	/**
	 * The thirty-seven top_ fields run 0x243 to 0x267.
	 */
	public static final int top_bg=0x7f020243;
	public static final int top_capture_bg=0x7f020244;
	public static final int top_capture_normal=0x7f020245;
	public static final int top_capture_pressed=0x7f020246;
	public static final int top_fb_capture_d=0x7f020247;
	public static final int top_fb_capture_normal=0x7f020248;
	public static final int top_fb_capture_select=0x7f020249;
	public static final int top_flash_have_bg=0x7f02024a;
	public static final int top_flash_have_normal=0x7f02024b;
	public static final int top_flash_have_select=0x7f02024c;
	public static final int top_flash_none_bg=0x7f02024d;
	public static final int top_flash_none_normal=0x7f02024e;
	public static final int top_flash_none_select=0x7f02024f;
	public static final int top_flashlight_bg=0x7f020250;
	public static final int top_flashlight_normal=0x7f020251;
	public static final int top_flashlight_select=0x7f020252;
	public static final int top_home_bg=0x7f020253;
	public static final int top_home_normal=0x7f020254;
	public static final int top_home_select=0x7f020255;
	public static final int top_popup_d=0x7f020256;
	public static final int top_popup_n=0x7f020257;
	public static final int top_popup_s=0x7f020258;
	/**
	 * The top_rate_ fields form two _normal, _pressed, _selecter triples: 1x1 at 0x259 to 0x25b
	 * and 4x3 at 0x25c to 0x25e.
	 */
	public static final int top_rate_1x1_normal=0x7f020259;
	public static final int top_rate_1x1_pressed=0x7f02025a;
	public static final int top_rate_1x1_selecter=0x7f02025b;
	public static final int top_rate_4x3_normal=0x7f02025c;
	public static final int top_rate_4x3_pressed=0x7f02025d;
	public static final int top_rate_4x3_selecter=0x7f02025e;
	public static final int top_right_bg=0x7f02025f;
	/**
	 * top_touch_s (0x263) directly precedes top_touch_s_bg (0x264), because a name sorts before
	 * its own extensions. The four top_touch_s_ fields end at 0x267.
	 */
	public static final int top_touch_bg=0x7f020260;
	public static final int top_touch_d=0x7f020261;
	public static final int top_touch_n=0x7f020262;
	public static final int top_touch_s=0x7f020263;
	public static final int top_touch_s_bg=0x7f020264;
	public static final int top_touch_s_d=0x7f020265;
	public static final int top_touch_s_n=0x7f020266;
	public static final int top_touch_s_s=0x7f020267;
	public static final int topic_check_off_normal=0x7f020268;
	public static final int topic_check_on_normal=0x7f020269;
	/**
	 * touch_rect (0x26b) falls between touch_normal and touch_sel. As a result, the touch_ fields
	 * from 0x26a to 0x270 do not form a plain triple.
	 */
	public static final int touch_normal=0x7f02026a;
	public static final int touch_rect=0x7f02026b;
	public static final int touch_sel=0x7f02026c;
	public static final int touch_selecter=0x7f02026d;
	public static final int touch_silent_normal=0x7f02026e;
	public static final int touch_silent_sel=0x7f02026f;
	public static final int touch_silent_selecter=0x7f020270;
	public static final int translate_bg=0x7f020271;
	/**
	 * The six fields sharing this prefix run 0x272 to 0x277.
	 */
	public static final int umeng_fb_arrow_right=0x7f020272;
	public static final int umeng_fb_conversation_bg=0x7f020273;
	public static final int umeng_fb_logo=0x7f020274;
	public static final int umeng_fb_reply_right_bg=0x7f020275;
	public static final int umeng_fb_tick_normal=0x7f020276;
	public static final int umeng_fb_tick_selected=0x7f020277;
	public static final int up_arrow=0x7f020278;
	public static final int upload_manager_img=0x7f020279;
	public static final int upload_manager_img_pressed=0x7f02027a;
	public static final int upload_manager_wait=0x7f02027b;
	/**
	 * The water_mark_ fields fill 0x27c to 0x291: bg, twenty logos, then selected.
	 */
	public static final int water_mark_bg=0x7f02027c;
	/**
	 * The logo IDs follow the text order of the suffixes, not their numeric order: _0 is 0x27d, _1
	 * is 0x27e, _10 through _19 take 0x27f to 0x288, and _2 through _9 take 0x289 to 0x290. Adding
	 * n to water_mark_logo_0 therefore gives water_mark_logo_n only for n = 0 or 1. For example,
	 * 0x27d + 2 = 0x27f, which is water_mark_logo_10.
	 */
	public static final int water_mark_logo_0=0x7f02027d;
	public static final int water_mark_logo_1=0x7f02027e;
	public static final int water_mark_logo_10=0x7f02027f;
	public static final int water_mark_logo_11=0x7f020280;
	public static final int water_mark_logo_12=0x7f020281;
	public static final int water_mark_logo_13=0x7f020282;
	public static final int water_mark_logo_14=0x7f020283;
	public static final int water_mark_logo_15=0x7f020284;
	public static final int water_mark_logo_16=0x7f020285;
	public static final int water_mark_logo_17=0x7f020286;
	public static final int water_mark_logo_18=0x7f020287;
	public static final int water_mark_logo_19=0x7f020288;
	/**
	 * This is the first single-digit logo after the ten-to-nineteen block, so its ID jumps to
	 * 0x289.
	 */
	public static final int water_mark_logo_2=0x7f020289;
	public static final int water_mark_logo_3=0x7f02028a;
	public static final int water_mark_logo_4=0x7f02028b;
	public static final int water_mark_logo_5=0x7f02028c;
	public static final int water_mark_logo_6=0x7f02028d;
	public static final int water_mark_logo_7=0x7f02028e;
	public static final int water_mark_logo_8=0x7f02028f;
	public static final int water_mark_logo_9=0x7f020290;
	public static final int water_mark_selected=0x7f020291;
	/**
	 * white_s (0x292) closes the gap-free sorted run. The nine out-of-run fields take 0x293 to
	 * 0x29b.
	 */
	public static final int white_s=0x7f020292;
}

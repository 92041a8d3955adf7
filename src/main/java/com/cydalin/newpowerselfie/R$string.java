/*
 * Maps string resource names to the integer IDs the Android resource system uses to look up text
 * at run time. Every field is a public static final int, so callers hand a name such as common_ok
 * to Context.getString(int), Resources.getString(int) or a view's setText(int), and the platform
 * resolves it against the app's string table, picking the entry that matches the current
 * configuration such as the locale. The class keeps no state and needs no call order; it holds
 * only constants. Every value shares the 0x7f06 upper half, so the whole set falls in one resource
 * type of the app's own package.
 */
package com.cydalin.newpowerselfie;

/**
 * Every member is a static constant, so code reads the fields directly and never needs an
 * instance. Because each initializer is a constant expression, javac copies the literal value into
 * every class that reads a field, and those values can also serve as switch case labels. A class
 * compiled against an older set of numbers keeps those numbers until it is recompiled. Changing a
 * value here without rebuilding its callers makes them fetch a different string, or fail with
 * Resources.NotFoundException if no resource has that ID.
 */
public final class R$string {
    /**
     * This is entry 0 of the type. Under the platform's resource ID layout, 0x7f060000 splits into
     * package byte 0x7f, type byte 0x06 and entry 0x0000. So (id >>> 24) gives 127, ((id >>> 16) &
     * 0xFF) gives 6, and (id & 0xFFFF) gives 0.
     */
    public static final int abc_action_bar_home_description = 0x7f060000;
    /**
     * Fields are listed by name, not by value, so IDs are not contiguous in source order.
     * 0x7f060134 & 0xFFFF is 0x134, entry 308, while its alphabetical neighbour above is entry 0.
     * Code must never derive one ID from another by adding offsets; it should use the named
     * constant.
     */
    public static final int abc_action_bar_home_description_format = 0x7f060134;
    public static final int abc_action_bar_home_subtitle_description_format = 0x7f060135;
    public static final int abc_action_bar_up_description = 0x7f060001;
    public static final int abc_action_menu_overflow_description = 0x7f060002;
    public static final int abc_action_mode_done = 0x7f060003;
    public static final int abc_activity_chooser_view_see_all = 0x7f060004;
    public static final int abc_activitychooserview_choose_application = 0x7f060005;
    public static final int abc_search_hint = 0x7f060136;
    public static final int abc_searchview_description_clear = 0x7f060006;
    public static final int abc_searchview_description_query = 0x7f060007;
    public static final int abc_searchview_description_search = 0x7f060008;
    public static final int abc_searchview_description_submit = 0x7f060009;
    public static final int abc_searchview_description_voice = 0x7f06000a;
    public static final int abc_shareactionprovider_share_with = 0x7f06000b;
    public static final int abc_shareactionprovider_share_with_application = 0x7f06000c;
    public static final int abc_toolbar_collapse_description = 0x7f060137;
    /**
     * agree, agreement_p1, agreement_p2, disagree and end_user_license_agreement hold the
     * consecutive entries 0x113 to 0x117, though other names sit between them in the listing. Each
     * field is only a handle; the text it resolves to lives in the string table, not here.
     */
    public static final int agree = 0x7f060113;
    public static final int agreement_p1 = 0x7f060114;
    public static final int agreement_p2 = 0x7f060115;
    public static final int app_name = 0x7f06002c;
    public static final int app_topic_china_sns = 0x7f06002d;
    public static final int app_topic_forgn_sns = 0x7f06002e;
    public static final int bd_fb_contact_title = 0x7f06002f;
    public static final int bd_fb_feedback = 0x7f060030;
    public static final int bd_fb_hint_text = 0x7f060031;
    /**
     * bd_fb_hint_text_default_name sits at entry 0x138, well away from the other bd_fb_ fields at
     * 0x2f to 0x34. Value order and name order diverge here.
     */
    public static final int bd_fb_hint_text_default_name = 0x7f060138;
    public static final int bd_fb_input_content = 0x7f060032;
    public static final int bd_fb_net_fail_toast = 0x7f060033;
    public static final int bd_fb_send = 0x7f060034;
    public static final int com_crashlytics_android_build_id = 0x7f060139;
    public static final int common_back = 0x7f060035;
    public static final int common_back_exit = 0x7f060036;
    public static final int common_cancel = 0x7f060037;
    public static final int common_exit = 0x7f060038;
    /**
     * This series and the entries below it, through common_google_play_services_wear_update_text,
     * fill entries 0x0d to 0x28 without a gap: 28 fields on 28 consecutive values. Many of them
     * come as _title/_text pairs, and the two IDs of a pair are separate resources that must each
     * be resolved.
     */
    public static final int common_google_play_services_api_unavailable_text = 0x7f06000d;
    public static final int common_google_play_services_enable_button = 0x7f06000e;
    public static final int common_google_play_services_enable_text = 0x7f06000f;
    public static final int common_google_play_services_enable_title = 0x7f060010;
    public static final int common_google_play_services_install_button = 0x7f060011;
    public static final int common_google_play_services_install_text_phone = 0x7f060012;
    public static final int common_google_play_services_install_text_tablet = 0x7f060013;
    public static final int common_google_play_services_install_title = 0x7f060014;
    public static final int common_google_play_services_invalid_account_text = 0x7f060015;
    public static final int common_google_play_services_invalid_account_title = 0x7f060016;
    public static final int common_google_play_services_network_error_text = 0x7f060017;
    public static final int common_google_play_services_network_error_title = 0x7f060018;
    public static final int common_google_play_services_notification_ticker = 0x7f060019;
    public static final int common_google_play_services_resolution_required_text = 0x7f06001a;
    public static final int common_google_play_services_resolution_required_title = 0x7f06001b;
    public static final int common_google_play_services_restricted_profile_text = 0x7f06001c;
    public static final int common_google_play_services_restricted_profile_title = 0x7f06001d;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f06001e;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f06001f;
    public static final int common_google_play_services_unknown_issue = 0x7f060020;
    public static final int common_google_play_services_unsupported_text = 0x7f060021;
    public static final int common_google_play_services_unsupported_title = 0x7f060022;
    public static final int common_google_play_services_update_button = 0x7f060023;
    public static final int common_google_play_services_update_text = 0x7f060024;
    public static final int common_google_play_services_update_title = 0x7f060025;
    public static final int common_google_play_services_updating_text = 0x7f060026;
    public static final int common_google_play_services_updating_title = 0x7f060027;
    public static final int common_google_play_services_wear_update_text = 0x7f060028;
    public static final int common_network_error = 0x7f060039;
    public static final int common_no = 0x7f06003a;
    public static final int common_no_camera = 0x7f06003b;
    public static final int common_none_content = 0x7f06013a;
    public static final int common_nothing = 0x7f06013b;
    public static final int common_ok = 0x7f06003c;
    public static final int common_open_on_phone = 0x7f060029;
    public static final int common_sdcard_error = 0x7f06003d;
    public static final int common_sdcard_low = 0x7f06003e;
    public static final int common_setting = 0x7f06003f;
    public static final int common_signin_button_text = 0x7f06002a;
    public static final int common_signin_button_text_long = 0x7f06002b;
    public static final int common_tips = 0x7f060040;
    public static final int common_yes = 0x7f060041;
    /**
     * default_web_client_id and its neighbours gcm_defaultSenderId, google_api_key, google_app_id,
     * google_crash_reporting_api_key, google_storage_bucket, firebase_database_url and project_id
     * are plain int IDs here like every other field. Any configuration text they refer to is
     * stored in the string table and has to be read with getString(id).
     */
    public static final int default_web_client_id = 0x7f06013c;
    public static final int disagree = 0x7f060116;
    public static final int edit_load_error = 0x7f060042;
    public static final int edit_save_ok = 0x7f060043;
    public static final int edit_selectpic = 0x7f060044;
    public static final int end_user_license_agreement = 0x7f060117;
    /**
     * The filter names start here, and within this block they are in ASCII order. The digit-led
     * filter_100warm comes first, then the capitalised names from filter_Abao1 to filter_Warmly,
     * then the lower-case ones from filter_autumn on. A new name must be placed by that same byte
     * order to keep the listing sorted.
     */
    public static final int filter_100warm = 0x7f060045;
    /**
     * Field names are case-sensitive Java identifiers, so filter_Abao1 has to be referenced with
     * exactly this capitalisation. A lower-case spelling would not compile.
     */
    public static final int filter_Abao1 = 0x7f060118;
    public static final int filter_Abao2 = 0x7f060119;
    public static final int filter_Faded = 0x7f06011a;
    public static final int filter_Gotham = 0x7f06011b;
    public static final int filter_Indiepop = 0x7f060046;
    public static final int filter_Lord = 0x7f06011c;
    public static final int filter_Mist = 0x7f06011d;
    public static final int filter_Nik_silver = 0x7f06011e;
    public static final int filter_Provence = 0x7f06011f;
    public static final int filter_Romance = 0x7f060120;
    public static final int filter_Sutro = 0x7f060121;
    public static final int filter_Toaster = 0x7f060122;
    public static final int filter_Vintage = 0x7f060123;
    public static final int filter_Walden = 0x7f060124;
    public static final int filter_Warmly = 0x7f060125;
    public static final int filter_autumn = 0x7f060047;
    public static final int filter_bcolor = 0x7f060048;
    public static final int filter_bw = 0x7f060049;
    public static final int filter_caramel = 0x7f06004a;
    public static final int filter_childhood = 0x7f06004b;
    public static final int filter_chocolate = 0x7f06004c;
    public static final int filter_classic = 0x7f06004d;
    public static final int filter_coffee = 0x7f06004e;
    public static final int filter_coral = 0x7f06004f;
    public static final int filter_countryside = 0x7f060050;
    public static final int filter_cowboy = 0x7f060051;
    public static final int filter_crizzled = 0x7f060052;
    public static final int filter_deepblue = 0x7f060053;
    public static final int filter_expired = 0x7f060054;
    public static final int filter_fbf = 0x7f060055;
    public static final int filter_film = 0x7f060056;
    public static final int filter_fire = 0x7f060057;
    public static final int filter_former = 0x7f060058;
    public static final int filter_gloaming = 0x7f060059;
    public static final int filter_glow = 0x7f06005a;
    public static final int filter_golden = 0x7f06005b;
    public static final int filter_goldie = 0x7f06005c;
    public static final int filter_gray = 0x7f06005d;
    public static final int filter_ink = 0x7f06005e;
    public static final int filter_ins = 0x7f060126;
    public static final int filter_jade = 0x7f06005f;
    public static final int filter_kgray = 0x7f060060;
    public static final int filter_laguna = 0x7f060061;
    public static final int filter_lemon = 0x7f060062;
    public static final int filter_lg = 0x7f060063;
    public static final int filter_like4like = 0x7f060064;
    /**
     * filter_locktip, filter_no and frame_locktip take the consecutive entries 0x110, 0x111 and
     * 0x112, even though their names are spread through the listing. This is another case where
     * value order and source order differ.
     */
    public static final int filter_locktip = 0x7f060110;
    public static final int filter_lw = 0x7f060065;
    public static final int filter_mcm = 0x7f060066;
    public static final int filter_milk = 0x7f060067;
    public static final int filter_moon = 0x7f060068;
    public static final int filter_night = 0x7f060069;
    public static final int filter_no = 0x7f060111;
    public static final int filter_pen = 0x7f06006a;
    public static final int filter_retro = 0x7f06006b;
    public static final int filter_rose = 0x7f06006c;
    public static final int filter_silver = 0x7f06006d;
    public static final int filter_sky = 0x7f06006e;
    public static final int filter_smooth = 0x7f06006f;
    public static final int filter_steamer = 0x7f060070;
    public static final int filter_sunset = 0x7f060071;
    public static final int filter_sunshine = 0x7f060072;
    public static final int filter_sw = 0x7f060073;
    public static final int filter_tbt = 0x7f060074;
    /**
     * Five of the six filter_tit_ names share a suffix with a plain filter_ name, such as
     * filter_fbf with filter_tit_fbf and filter_ins with filter_tit_ins. Nothing in the values
     * links a pair: filter_ins is entry 0x126 and filter_tit_ins is 0x13d, 23 apart.
     */
    public static final int filter_tit_fbf = 0x7f060075;
    public static final int filter_tit_ins = 0x7f06013d;
    public static final int filter_tit_l4l = 0x7f060076;
    public static final int filter_tit_mcm = 0x7f060077;
    public static final int filter_tit_tbt = 0x7f060078;
    public static final int filter_tit_wcw = 0x7f060079;
    public static final int filter_unlock = 0x7f06007a;
    public static final int filter_violet1 = 0x7f06007b;
    public static final int filter_violet2 = 0x7f06007c;
    public static final int filter_wcw = 0x7f06007d;
    public static final int filter_wheat = 0x7f06007e;
    public static final int firebase_database_url = 0x7f06013e;
    public static final int flash_close = 0x7f06007f;
    public static final int flash_light = 0x7f060080;
    public static final int flash_open = 0x7f060081;
    public static final int frame_locktip = 0x7f060112;
    public static final int gallery_no_files = 0x7f060082;
    public static final int gcm_defaultSenderId = 0x7f06013f;
    public static final int gif = 0x7f060083;
    public static final int google_api_key = 0x7f060140;
    public static final int google_app_id = 0x7f060141;
    public static final int google_crash_reporting_api_key = 0x7f060142;
    public static final int google_storage_bucket = 0x7f060143;
    public static final int hand_filter = 0x7f060084;
    public static final int hand_frame = 0x7f060085;
    public static final int index_slogan = 0x7f060086;
    public static final int install_instagram = 0x7f060087;
    public static final int location_delete = 0x7f060088;
    public static final int location_edit = 0x7f060089;
    public static final int location_fail = 0x7f06008a;
    public static final int location_finish = 0x7f06008b;
    public static final int location_provider_unavailable = 0x7f06008c;
    public static final int location_search = 0x7f06008d;
    public static final int location_select = 0x7f06008e;
    public static final int notice = 0x7f060127;
    public static final int preview_capture = 0x7f06008f;
    /**
     * The preview_collage_ names follow a parent/option pattern. preview_collage_color comes with
     * _black, _purple, _space and _white, and preview_collage_space comes with _bold, _light and
     * _none. Together with preview_collage_style, these ten fields hold the consecutive entries
     * 0x128 to 0x131.
     */
    public static final int preview_collage_color = 0x7f060128;
    public static final int preview_collage_color_black = 0x7f060129;
    public static final int preview_collage_color_purple = 0x7f06012a;
    public static final int preview_collage_color_space = 0x7f06012b;
    public static final int preview_collage_color_white = 0x7f06012c;
    public static final int preview_collage_space = 0x7f06012d;
    public static final int preview_collage_space_bold = 0x7f06012e;
    public static final int preview_collage_space_light = 0x7f06012f;
    public static final int preview_collage_space_none = 0x7f060130;
    public static final int preview_collage_style = 0x7f060131;
    public static final int preview_delete = 0x7f060090;
    /**
     * The five preview_rate_ fields are contiguous from 0x91 to 0x95, in the same order as their
     * names: content, later, never, now, title.
     */
    public static final int preview_rate_content = 0x7f060091;
    public static final int preview_rate_later = 0x7f060092;
    public static final int preview_rate_never = 0x7f060093;
    public static final int preview_rate_now = 0x7f060094;
    public static final int preview_rate_title = 0x7f060095;
    public static final int preview_save = 0x7f060096;
    public static final int preview_save_tip = 0x7f060097;
    public static final int preview_share = 0x7f060098;
    public static final int preview_share_delete = 0x7f060099;
    public static final int preview_share_tip = 0x7f06009a;
    public static final int preview_tips = 0x7f06009b;
    public static final int preview_tools_color = 0x7f06009c;
    public static final int preview_tools_edge = 0x7f06009d;
    public static final int preview_tools_round = 0x7f06009e;
    public static final int preview_unsave = 0x7f06009f;
    public static final int privacy_policy = 0x7f060132;
    public static final int project_id = 0x7f060144;
    public static final int save = 0x7f0600a0;
    public static final int save_gif = 0x7f0600a1;
    public static final int save_gif_video = 0x7f0600a2;
    public static final int save_progress = 0x7f0600a3;
    public static final int save_video = 0x7f0600a4;
    /**
     * The setting_ entries run unbroken from 0xa5 (setting_about) to 0xcd (setting_ws_desc), 41
     * fields on 41 consecutive values. In this block, source order and value order agree.
     */
    public static final int setting_about = 0x7f0600a5;
    public static final int setting_bound = 0x7f0600a6;
    public static final int setting_camera = 0x7f0600a7;
    public static final int setting_company_url = 0x7f0600a8;
    public static final int setting_copyright = 0x7f0600a9;
    public static final int setting_direction = 0x7f0600aa;
    public static final int setting_direction_back = 0x7f0600ab;
    public static final int setting_direction_capture = 0x7f0600ac;
    public static final int setting_direction_default = 0x7f0600ad;
    public static final int setting_direction_front = 0x7f0600ae;
    public static final int setting_direction_no = 0x7f0600af;
    public static final int setting_direction_right = 0x7f0600b0;
    public static final int setting_direction_start = 0x7f0600b1;
    /**
     * The three direction steps are 0xb2, 0xb3 and 0xb4. Code that walks the steps by position
     * should keep an explicit array of these constants rather than adding 1 to the first ID,
     * because nothing in this class ties one entry to the next.
     */
    public static final int setting_direction_step1 = 0x7f0600b2;
    public static final int setting_direction_step2 = 0x7f0600b3;
    public static final int setting_direction_step3 = 0x7f0600b4;
    public static final int setting_direction_yes = 0x7f0600b5;
    public static final int setting_feedback = 0x7f0600b6;
    public static final int setting_gps = 0x7f0600b7;
    public static final int setting_network_chose = 0x7f0600b8;
    public static final int setting_path = 0x7f0600b9;
    public static final int setting_positive = 0x7f0600ba;
    public static final int setting_recommend = 0x7f0600bb;
    public static final int setting_set = 0x7f0600bc;
    public static final int setting_share = 0x7f0600bd;
    public static final int setting_share_link = 0x7f0600be;
    public static final int setting_share_oneclick = 0x7f0600bf;
    public static final int setting_sns = 0x7f0600c0;
    public static final int setting_title = 0x7f0600c1;
    public static final int setting_txt1 = 0x7f0600c2;
    public static final int setting_txt2 = 0x7f0600c3;
    public static final int setting_txt3 = 0x7f0600c4;
    public static final int setting_unbound = 0x7f0600c5;
    public static final int setting_update = 0x7f0600c6;
    public static final int setting_update_cancel = 0x7f0600c7;
    public static final int setting_update_later = 0x7f0600c8;
    public static final int setting_update_new = 0x7f0600c9;
    public static final int setting_update_now = 0x7f0600ca;
    public static final int setting_update_title = 0x7f0600cb;
    public static final int setting_upload = 0x7f0600cc;
    public static final int setting_ws_desc = 0x7f0600cd;
    /**
     * The share_ entries continue from 0xce to 0x101 in name order, apart from share_instagram,
     * which sits at 0x133 among the later, higher entries.
     */
    public static final int share = 0x7f0600ce;
    public static final int share_all_success = 0x7f0600cf;
    public static final int share_app_not_install = 0x7f0600d0;
    public static final int share_bind_sina_tencent = 0x7f0600d1;
    public static final int share_confirm_msg = 0x7f0600d2;
    public static final int share_current_location = 0x7f0600d3;
    public static final int share_default_imgdesc_sina = 0x7f0600d4;
    public static final int share_default_imgdesc_tencent = 0x7f0600d5;
    public static final int share_dialog_handling = 0x7f0600d6;
    public static final int share_dialog_logout = 0x7f0600d7;
    public static final int share_error_oauth_failed = 0x7f0600d8;
    public static final int share_fail = 0x7f0600d9;
    public static final int share_fail_result = 0x7f0600da;
    public static final int share_friend = 0x7f0600db;
    public static final int share_instagram = 0x7f060133;
    public static final int share_loading_data = 0x7f0600dc;
    public static final int share_location_lable = 0x7f0600dd;
    public static final int share_more = 0x7f0600de;
    public static final int share_network_error = 0x7f0600df;
    public static final int share_never_remind = 0x7f0600e0;
    public static final int share_no_task = 0x7f0600e1;
    /**
     * share_noti_process_1/_2 and share_noti_result_1 to _3 are five separate resources at 0xe2 to
     * 0xe6. The numeric suffix is part of each name and has to be spelled out; it cannot be built
     * at run time from a counter.
     */
    public static final int share_noti_process_1 = 0x7f0600e2;
    public static final int share_noti_process_2 = 0x7f0600e3;
    public static final int share_noti_result_1 = 0x7f0600e4;
    public static final int share_noti_result_2 = 0x7f0600e5;
    public static final int share_noti_result_3 = 0x7f0600e6;
    public static final int share_now = 0x7f0600e7;
    public static final int share_platform = 0x7f0600e8;
    public static final int share_pop_cancel = 0x7f0600e9;
    public static final int share_pop_click = 0x7f0600ea;
    public static final int share_pop_clickset = 0x7f0600eb;
    public static final int share_pop_more = 0x7f0600ec;
    public static final int share_pop_now = 0x7f0600ed;
    public static final int share_pop_other = 0x7f0600ee;
    public static final int share_pop_socail = 0x7f0600ef;
    public static final int share_pop_to_web = 0x7f0600f0;
    public static final int share_powercam = 0x7f0600f1;
    public static final int share_refresh = 0x7f0600f2;
    public static final int share_refresh_successful = 0x7f0600f3;
    public static final int share_release_to_refresh = 0x7f0600f4;
    public static final int share_same_task = 0x7f0600f5;
    public static final int share_send_successful = 0x7f0600f6;
    public static final int share_setting_no_mail_client = 0x7f0600f7;
    public static final int share_status = 0x7f0600f8;
    public static final int share_success = 0x7f0600f9;
    public static final int share_tap_to_get_more = 0x7f0600fa;
    public static final int share_upload = 0x7f0600fb;
    public static final int share_via_mail = 0x7f0600fc;
    public static final int share_warning_no_image = 0x7f0600fd;
    public static final int share_warning_no_selected = 0x7f0600fe;
    public static final int share_wechat_file_too_large = 0x7f0600ff;
    public static final int share_wechat_low_version = 0x7f060100;
    public static final int share_write_something = 0x7f060101;
    /**
     * This field holds the highest entry in the class, 0x145, which is 325 in decimal. All other
     * values lie between 0x7f060000 and this one.
     */
    public static final int status_bar_notification_info_overflow = 0x7f060145;
    public static final int text_nofity_hint = 0x7f060102;
    public static final int text_submit_info = 0x7f060103;
    public static final int text_user_contact_hint = 0x7f060104;
    public static final int text_user_name_hint = 0x7f060105;
    /**
     * The tools_ group closes the listing with entries 0x106 to 0x10f. The last fields by name are
     * therefore not the last by value.
     */
    public static final int tools_alpha = 0x7f060106;
    public static final int tools_interval = 0x7f060107;
    public static final int tools_manual = 0x7f060108;
    public static final int tools_secs = 0x7f060109;
    public static final int tools_size = 0x7f06010a;
    public static final int tools_sound = 0x7f06010b;
    public static final int tools_sound_txt = 0x7f06010c;
    public static final int tools_time_txt = 0x7f06010d;
    public static final int tools_timer = 0x7f06010e;
    /**
     * tools_touch is 0x7f06010f: entry 0x10f, or 271 in decimal, below the 325 maximum. Its
     * position at the end of the listing says nothing about its numeric value.
     */
    public static final int tools_touch = 0x7f06010f;
}

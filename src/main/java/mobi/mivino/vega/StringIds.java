/*
 * Declares 287 int constants, each an ID for one string, grouped by name prefix; the class holds
 * no state and no methods. Each field is a static final int set from a literal, which makes it a
 * compile-time constant that javac copies into every class that reads it, so after changing a
 * value all referencing classes must be recompiled or they keep the old number. Every value has
 * the upper half 0x7f0c and a low half between 0x0000 and 0x011e. Declaration order follows
 * neither the names strictly nor the values, and Java gives it no meaning for these constants.
 */
package mobi.mivino.vega;

/** List of string IDs in this application */
public final class StringIds
{
	/**
	 * about_app_name (0x0036), about_title and about_uri_upgrade are declared apart from the other
	 * about_ constants further down, so check both places when adding or renumbering about_
	 * entries.
	 */
	public static final int about_app_name = 0x7f0c0036;

	public static final int about_title = 0x7f0c0037;

	/**
	 * Like every field here it holds only an int ID, not the text the name describes.
	 */
	public static final int about_uri_upgrade = 0x7f0c003d;

	/**
	 * The abc_ constants fill low halves 0x0000 to 0x000c, out of declaration order.
	 */
	public static final int abc_action_bar_home_description = 0x7f0c0001;

	public static final int abc_action_bar_up_description = 0x7f0c0002;

	public static final int abc_action_menu_overflow_description = 0x7f0c0003;

	/**
	 * Its low half is zero, but the 0x7f0c upper half makes the full value nonzero, so it is never
	 * equal to an int field's default of 0.
	 */
	public static final int abc_action_mode_done = 0x7f0c0000;

	public static final int abc_activity_chooser_view_see_all = 0x7f0c000a;

	public static final int abc_activitychooserview_choose_application = 0x7f0c0009;

	/**
	 * The five searchview IDs fill 0x0004 to 0x0008, yet in declaration order their low halves run
	 * 6, 5, 4, 7, 8, so a field's position says nothing about its value.
	 */
	public static final int abc_searchview_description_clear = 0x7f0c0006;

	public static final int abc_searchview_description_query = 0x7f0c0005;

	public static final int abc_searchview_description_search = 0x7f0c0004;

	public static final int abc_searchview_description_submit = 0x7f0c0007;

	public static final int abc_searchview_description_voice = 0x7f0c0008;

	/**
	 * share_with is 0x000c while share_with_application is one lower at 0x000b.
	 */
	public static final int abc_shareactionprovider_share_with = 0x7f0c000c;

	public static final int abc_shareactionprovider_share_with_application = 0x7f0c000b;

	public static final int about_author = 0x7f0c0039;

	public static final int about_copyright = 0x7f0c003b;

	public static final int about_desc = 0x7f0c0038;

	public static final int about_hint_upgrade = 0x7f0c003c;

	/**
	 * about_item_paid through about_item_others take 0x0048 to 0x004d, directly after the five
	 * button IDs at 0x0043 to 0x0047.
	 */
	public static final int about_item_faq = 0x7f0c004a;

	public static final int about_item_feedback = 0x7f0c0049;

	public static final int about_item_forum = 0x7f0c004b;

	public static final int about_item_home = 0x7f0c004c;

	/**
	 * about_item_msg_1 to _4 are 0x004e to 0x0051 and about_item_value_1 to _4 are 0x0052 to
	 * 0x0055, so for each N value_N equals msg_N plus 4. Example: about_item_msg_3 is 0x7f0c0050,
	 * and adding 4 gives 0x7f0c0054, which is about_item_value_3. Any code that walks these by
	 * index or derives one from the other depends on this spacing.
	 */
	public static final int about_item_msg_1 = 0x7f0c004e;

	public static final int about_item_msg_2 = 0x7f0c004f;

	public static final int about_item_msg_3 = 0x7f0c0050;

	public static final int about_item_msg_4 = 0x7f0c0051;

	public static final int about_item_others = 0x7f0c004d;

	public static final int about_item_paid = 0x7f0c0048;

	public static final int about_item_value_1 = 0x7f0c0052;

	public static final int about_item_value_2 = 0x7f0c0053;

	public static final int about_item_value_3 = 0x7f0c0054;

	public static final int about_item_value_4 = 0x7f0c0055;

	/**
	 * Titles and messages for the license states have no fixed offset: title_license_fail 0x003e
	 * pairs with msg_license_fail 0x0040 (offset 2), but title_license_check 0x003f pairs with
	 * msg_license_check 0x0042 (offset 3), because about_msg_oem_fail sits at 0x0041 between them.
	 */
	public static final int about_msg_license_check = 0x7f0c0042;

	public static final int about_msg_license_fail = 0x7f0c0040;

	public static final int about_msg_oem_fail = 0x7f0c0041;

	public static final int about_title_license_check = 0x7f0c003f;

	public static final int about_title_license_fail = 0x7f0c003e;

	public static final int about_translator = 0x7f0c003a;

	public static final int accept = 0x7f0c0015;

	/**
	 * app_name, app_name_free and app_name_trial are adjacent at 0x0056 to 0x0058; about_app_name
	 * at 0x0036 is a separate ID, so the two app-name constants are not interchangeable.
	 */
	public static final int app_name = 0x7f0c0056;

	public static final int app_name_free = 0x7f0c0057;

	public static final int app_name_trial = 0x7f0c0058;

	/**
	 * The btn_ constants form two runs: btn_close, btn_oops, btn_trial, btn_buy and btn_quit at
	 * 0x0043 to 0x0047 inside the about_ range, and btn_cancel to btn_yes at 0x0059 to 0x0062.
	 */
	public static final int btn_buy = 0x7f0c0046;

	public static final int btn_cancel = 0x7f0c0059;

	public static final int btn_close = 0x7f0c0043;

	public static final int btn_continue = 0x7f0c005a;

	public static final int btn_disconnect = 0x7f0c005b;

	public static final int btn_feedback_send = 0x7f0c005c;

	public static final int btn_login = 0x7f0c005d;

	public static final int btn_no = 0x7f0c005e;

	public static final int btn_oops = 0x7f0c0044;

	public static final int btn_ok = 0x7f0c005f;

	public static final int btn_quit = 0x7f0c0047;

	public static final int btn_save_server = 0x7f0c0060;

	public static final int btn_trial = 0x7f0c0045;

	public static final int btn_try_again = 0x7f0c0061;

	public static final int btn_yes = 0x7f0c0062;

	/**
	 * The 28 common_ constants fill 0x0019 to 0x0034 with no gaps, in an order unrelated to their
	 * names.
	 */
	public static final int common_android_wear_notification_needs_update_text = 0x7f0c001c;

	public static final int common_android_wear_update_text = 0x7f0c0029;

	public static final int common_android_wear_update_title = 0x7f0c0027;

	public static final int common_google_play_services_enable_button = 0x7f0c0025;

	public static final int common_google_play_services_enable_text = 0x7f0c0024;

	public static final int common_google_play_services_enable_title = 0x7f0c0023;

	public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0c001e;

	public static final int common_google_play_services_install_button = 0x7f0c0022;

	public static final int common_google_play_services_install_text_phone = 0x7f0c0020;

	public static final int common_google_play_services_install_text_tablet = 0x7f0c0021;

	public static final int common_google_play_services_install_title = 0x7f0c001f;

	public static final int common_google_play_services_invalid_account_text = 0x7f0c002d;

	public static final int common_google_play_services_invalid_account_title = 0x7f0c002c;

	public static final int common_google_play_services_needs_enabling_title = 0x7f0c001d;

	public static final int common_google_play_services_network_error_text = 0x7f0c002b;

	public static final int common_google_play_services_network_error_title = 0x7f0c002a;

	public static final int common_google_play_services_notification_needs_installation_title = 0x7f0c001a;

	public static final int common_google_play_services_notification_needs_update_title = 0x7f0c001b;

	public static final int common_google_play_services_notification_ticker = 0x7f0c0019;

	public static final int common_google_play_services_unknown_issue = 0x7f0c002e;

	public static final int common_google_play_services_unsupported_text = 0x7f0c0030;

	public static final int common_google_play_services_unsupported_title = 0x7f0c002f;

	public static final int common_google_play_services_update_button = 0x7f0c0031;

	public static final int common_google_play_services_update_text = 0x7f0c0028;

	public static final int common_google_play_services_update_title = 0x7f0c0026;

	public static final int common_open_on_phone = 0x7f0c0034;

	public static final int common_signin_button_text = 0x7f0c0032;

	public static final int common_signin_button_text_long = 0x7f0c0033;

	/**
	 * Here the message (0x0018) is numbered above its title (0x0017), the reverse of store_picture
	 * where the title 0x0013 comes before the message 0x0014, so no title/message ordering can be
	 * assumed.
	 */
	public static final int create_calendar_message = 0x7f0c0018;

	public static final int create_calendar_title = 0x7f0c0017;

	public static final int decline = 0x7f0c0016;

	/**
	 * The desc_ constants fill 0x0063 to 0x0070 in the same order as their names.
	 */
	public static final int desc_about = 0x7f0c0063;

	public static final int desc_add_local_server = 0x7f0c0064;

	public static final int desc_auto_server = 0x7f0c0065;

	public static final int desc_boost_ac3 = 0x7f0c0066;

	public static final int desc_enter_server_info = 0x7f0c0067;

	public static final int desc_enter_server_pin = 0x7f0c0068;

	public static final int desc_help = 0x7f0c0069;

	public static final int desc_local_server = 0x7f0c006a;

	public static final int desc_new_server = 0x7f0c006b;

	public static final int desc_prefs = 0x7f0c006c;

	public static final int desc_remote_server = 0x7f0c006d;

	public static final int desc_static_server = 0x7f0c006e;

	public static final int desc_system_language = 0x7f0c006f;

	public static final int desc_try_demo = 0x7f0c0070;

	/**
	 * Each help_ ID is followed by its _desc ID at one higher, from help_brightness 0x0071 and
	 * help_brightness_desc 0x0072 up to help_zoom 0x007b and help_zoom_desc 0x007c.
	 */
	public static final int help_brightness = 0x7f0c0071;

	public static final int help_brightness_desc = 0x7f0c0072;

	public static final int help_play = 0x7f0c0073;

	public static final int help_play_desc = 0x7f0c0074;

	public static final int help_seek = 0x7f0c0075;

	public static final int help_seek_desc = 0x7f0c0076;

	public static final int help_skip = 0x7f0c0077;

	public static final int help_skip_desc = 0x7f0c0078;

	public static final int help_volume = 0x7f0c0079;

	public static final int help_volume_desc = 0x7f0c007a;

	public static final int help_zoom = 0x7f0c007b;

	public static final int help_zoom_desc = 0x7f0c007c;

	/**
	 * Most hint_ _off/_on pairs are adjacent with _on one above _off, such as hint_audio_vbr_off
	 * 0x0097 and hint_audio_vbr_on 0x0098.
	 */
	public static final int hint_audio_vbr_off = 0x7f0c0097;

	public static final int hint_audio_vbr_on = 0x7f0c0098;

	public static final int hint_bandwidth_limit = 0x7f0c007d;

	public static final int hint_fast_decoding_off = 0x7f0c007e;

	public static final int hint_fast_decoding_on = 0x7f0c007f;

	public static final int hint_feedback = 0x7f0c0082;

	public static final int hint_full_name_off = 0x7f0c0080;

	public static final int hint_full_name_on = 0x7f0c0081;

	public static final int hint_local_rtsp_off = 0x7f0c0083;

	public static final int hint_local_rtsp_on = 0x7f0c0084;

	public static final int hint_local_server = 0x7f0c0085;

	public static final int hint_login_pass = 0x7f0c0086;

	public static final int hint_login_remember = 0x7f0c0087;

	public static final int hint_login_user = 0x7f0c0088;

	public static final int hint_no_top_samples_off = 0x7f0c008a;

	public static final int hint_no_top_samples_on = 0x7f0c008b;

	public static final int hint_not_supported = 0x7f0c0089;

	public static final int hint_remote_server = 0x7f0c008c;

	public static final int hint_search = 0x7f0c008d;

	public static final int hint_seek_pause_off = 0x7f0c008e;

	public static final int hint_seek_pause_on = 0x7f0c008f;

	public static final int hint_server_host = 0x7f0c0090;

	public static final int hint_server_pin = 0x7f0c0091;

	public static final int hint_server_port = 0x7f0c0092;

	public static final int hint_soft_accel_off = 0x7f0c0093;

	public static final int hint_soft_accel_on = 0x7f0c0094;

	public static final int hint_soft_codec_off = 0x7f0c0095;

	public static final int hint_soft_codec_on = 0x7f0c0096;

	public static final int hint_square_pixel_off = 0x7f0c0099;

	public static final int hint_square_pixel_on = 0x7f0c009a;

	public static final int hint_static_server = 0x7f0c009b;

	public static final int hint_uniform_subtitle_off = 0x7f0c009c;

	public static final int hint_uniform_subtitle_on = 0x7f0c009d;

	public static final int hint_unknown = 0x7f0c009e;

	/**
	 * This pair is reversed: _off is 0x011e and _on is 0x011d, so never compute an _on ID from its
	 * _off ID by adding 1.
	 */
	public static final int hint_video_crf_off = 0x7f0c011e;

	public static final int hint_video_crf_on = 0x7f0c011d;

	public static final int hint_video_gesture = 0x7f0c009f;

	public static final int hint_video_lock_off = 0x7f0c00a0;

	public static final int hint_video_lock_on = 0x7f0c00a1;

	public static final int hint_video_lock_prompt = 0x7f0c00a2;

	public static final int hint_video_rotation_off = 0x7f0c00a3;

	public static final int hint_video_rotation_on = 0x7f0c00a4;

	/**
	 * The five hint_zoom_ IDs run 0x00a5 to 0x00a9 in name order.
	 */
	public static final int hint_zoom_16x9 = 0x7f0c00a5;

	public static final int hint_zoom_4x3 = 0x7f0c00a6;

	public static final int hint_zoom_auto_crop = 0x7f0c00a7;

	public static final int hint_zoom_auto_fit = 0x7f0c00a8;

	public static final int hint_zoom_fill = 0x7f0c00a9;

	/**
	 * The item_ constants fill 0x00aa to 0x00b4 in name order.
	 */
	public static final int item_bandwidth = 0x7f0c00aa;

	public static final int item_boost_ac3 = 0x7f0c00ab;

	public static final int item_enter_server_info = 0x7f0c00ac;

	public static final int item_enter_server_pin = 0x7f0c00ad;

	public static final int item_fast_decoding = 0x7f0c00ae;

	public static final int item_lang_audio = 0x7f0c00af;

	public static final int item_lang_subtitle = 0x7f0c00b0;

	public static final int item_new_server = 0x7f0c00b1;

	public static final int item_play = 0x7f0c00b2;

	public static final int item_replay = 0x7f0c00b3;

	public static final int item_resume = 0x7f0c00b4;

	public static final int mail_feedback = 0x7f0c00b5;

	/**
	 * Holds an int ID like the rest; the address text itself is not stored in this class.
	 */
	public static final int mail_feedback_address = 0x7f0c00b6;

	public static final int mail_feedback_sending = 0x7f0c00b7;

	/**
	 * The menu_ constants fill 0x00b8 to 0x00cf without gaps, all except menu_clear_recent.
	 */
	public static final int menu_about = 0x7f0c00b8;

	public static final int menu_back = 0x7f0c00b9;

	public static final int menu_cancel = 0x7f0c00ba;

	/**
	 * menu_clear_recent (0x0119) sits with title_clear_recent, msg_clear_recent, pref_video_crf,
	 * the hint_video_crf pair, pref_theme and pref_auto_next_video in the top run 0x0117 to
	 * 0x011e, above every other group.
	 */
	public static final int menu_clear_recent = 0x7f0c0119;

	public static final int menu_connect_server = 0x7f0c00bb;

	public static final int menu_edit_server = 0x7f0c00bc;

	public static final int menu_google_cast = 0x7f0c00bf;

	public static final int menu_help = 0x7f0c00bd;

	public static final int menu_logout = 0x7f0c00be;

	public static final int menu_new_server = 0x7f0c00c0;

	public static final int menu_playing = 0x7f0c00c1;

	public static final int menu_prefs = 0x7f0c00c2;

	public static final int menu_recent = 0x7f0c00c5;

	public static final int menu_refresh = 0x7f0c00c3;

	public static final int menu_remove_server = 0x7f0c00c4;

	public static final int menu_reset_account = 0x7f0c00c6;

	public static final int menu_root = 0x7f0c00c7;

	public static final int menu_save_to_gallery = 0x7f0c00c8;

	public static final int menu_search = 0x7f0c00c9;

	public static final int menu_set_as_wallpaper = 0x7f0c00ca;

	public static final int menu_share_via = 0x7f0c00cb;

	public static final int menu_shuffle = 0x7f0c00cc;

	public static final int menu_slideshow = 0x7f0c00cd;

	public static final int menu_sorting = 0x7f0c00ce;

	public static final int menu_try_demo = 0x7f0c00cf;

	/**
	 * The mr_ constants fill 0x000d to 0x0012, out of declaration order.
	 */
	public static final int mr_media_route_button_content_description = 0x7f0c000f;

	public static final int mr_media_route_chooser_searching = 0x7f0c0011;

	public static final int mr_media_route_chooser_title = 0x7f0c0010;

	public static final int mr_media_route_controller_disconnect = 0x7f0c0012;

	public static final int mr_system_route_name = 0x7f0c000d;

	public static final int mr_user_route_category_name = 0x7f0c000e;

	/**
	 * The msg_ constants fill 0x00d0 to 0x00ea without gaps in name order, except msg_clear_recent
	 * at 0x011b.
	 */
	public static final int msg_audio_fail = 0x7f0c00d0;

	public static final int msg_clear_recent = 0x7f0c011b;

	public static final int msg_compatibility = 0x7f0c00d1;

	public static final int msg_connecting = 0x7f0c00d2;

	public static final int msg_export_image_fail = 0x7f0c00d3;

	public static final int msg_hw_support_fail = 0x7f0c00d4;

	public static final int msg_info_fail = 0x7f0c00d5;

	public static final int msg_loading = 0x7f0c00d6;

	public static final int msg_logging_in = 0x7f0c00d7;

	public static final int msg_login_failed = 0x7f0c00d8;

	public static final int msg_need_restart = 0x7f0c00d9;

	public static final int msg_not_for_free = 0x7f0c00da;

	public static final int msg_preparing = 0x7f0c00db;

	public static final int msg_resolving = 0x7f0c00dc;

	public static final int msg_search_done = 0x7f0c00dd;

	public static final int msg_search_found = 0x7f0c00de;

	public static final int msg_search_halted = 0x7f0c00df;

	public static final int msg_seek_hint = 0x7f0c00e0;

	public static final int msg_seeking = 0x7f0c00e1;

	public static final int msg_server_deprecated = 0x7f0c00e2;

	public static final int msg_server_test_failed = 0x7f0c00e3;

	public static final int msg_server_too_new = 0x7f0c00e4;

	public static final int msg_server_too_old = 0x7f0c00e5;

	public static final int msg_server_too_old_download = 0x7f0c00e6;

	public static final int msg_server_unreachable = 0x7f0c00e7;

	public static final int msg_testing = 0x7f0c00e8;

	public static final int msg_video_fail = 0x7f0c00e9;

	public static final int msg_wait_for_next = 0x7f0c00ea;

	/**
	 * The pref_ constants mostly fill 0x00eb to 0x0100; pref_auto_next_video, pref_theme and
	 * pref_video_crf are in the top run instead, and pref_soft_video_accel (0x00f9) is numbered
	 * below pref_soft_audio_accel (0x00fa) despite the name order.
	 */
	public static final int pref_audio = 0x7f0c00eb;

	public static final int pref_audio_vbr = 0x7f0c00fc;

	public static final int pref_auto_next_video = 0x7f0c0118;

	public static final int pref_fast_decoding = 0x7f0c00ec;

	public static final int pref_full_name = 0x7f0c00ed;

	public static final int pref_group_bandwidth = 0x7f0c00ee;

	public static final int pref_group_codec = 0x7f0c00ef;

	public static final int pref_group_language = 0x7f0c00f0;

	public static final int pref_group_ui = 0x7f0c00f1;

	public static final int pref_local_rtsp = 0x7f0c00f2;

	public static final int pref_local_wifi_bandwidth = 0x7f0c00f3;

	public static final int pref_locale = 0x7f0c00f4;

	public static final int pref_mobile_bandwidth = 0x7f0c00f5;

	public static final int pref_no_top_samples = 0x7f0c00f6;

	public static final int pref_remote_wifi_bandwidth = 0x7f0c00f7;

	public static final int pref_seek_pause = 0x7f0c00f8;

	public static final int pref_soft_audio_accel = 0x7f0c00fa;

	public static final int pref_soft_codec = 0x7f0c00fb;

	public static final int pref_soft_video_accel = 0x7f0c00f9;

	public static final int pref_square_pixel = 0x7f0c00fd;

	public static final int pref_subtitle = 0x7f0c00fe;

	public static final int pref_theme = 0x7f0c0117;

	public static final int pref_uniform_subtitle = 0x7f0c00ff;

	public static final int pref_video_crf = 0x7f0c011c;

	public static final int pref_video_rotation = 0x7f0c0100;

	public static final int store_picture_message = 0x7f0c0014;

	public static final int store_picture_title = 0x7f0c0013;

	/**
	 * The title_ constants fill 0x0101 to 0x0116 without gaps, except title_clear_recent at
	 * 0x011a. There is no fixed offset from a msg_ ID to its title_ ID: audio_fail goes 0x00d0 to
	 * 0x0101, a step of 0x31, while video_fail goes 0x00e9 to 0x0116, a step of 0x2d.
	 */
	public static final int title_audio_fail = 0x7f0c0101;

	public static final int title_clear_recent = 0x7f0c011a;

	public static final int title_compatibility = 0x7f0c0102;

	public static final int title_deprecated = 0x7f0c0103;

	public static final int title_edit_remote_server = 0x7f0c0104;

	public static final int title_edit_static_server = 0x7f0c0105;

	public static final int title_export_fail = 0x7f0c0106;

	public static final int title_feedback = 0x7f0c0107;

	public static final int title_help = 0x7f0c0108;

	public static final int title_hw_support_fail = 0x7f0c0109;

	public static final int title_incompatible = 0x7f0c010a;

	public static final int title_info_fail = 0x7f0c010b;

	public static final int title_login = 0x7f0c010c;

	public static final int title_need_restart = 0x7f0c010d;

	public static final int title_new_server = 0x7f0c010e;

	public static final int title_not_for_free = 0x7f0c010f;

	public static final int title_prefs = 0x7f0c0110;

	public static final int title_recent_video = 0x7f0c0111;

	public static final int title_server_error = 0x7f0c0112;

	public static final int title_server_list = 0x7f0c0113;

	public static final int title_share_image_via = 0x7f0c0114;

	public static final int title_test_server = 0x7f0c0115;

	public static final int title_video_fail = 0x7f0c0116;

	/**
	 * At 0x0035 it lies between the last common_ ID (0x0034) and about_app_name (0x0036).
	 */
	public static final int wallet_buy_button_place_holder = 0x7f0c0035;
}

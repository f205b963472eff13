/*
 * Holds 181 named int constants and no behaviour; every value is distinct and lies between
 * 2131427328 and 2131427509, but the lines are in no particular order, so neighbouring names
 * rarely have neighbouring values. Because the values are distinct constant expressions, any of
 * them can appear together as case labels in one switch without a duplicate-label compile error.
 * This range shares no value with AttrResIds (2130771968 to 2130772186), DimenResIds or
 * ArrayResIds, so a constant taken from the wrong class can never equal the intended one.
 */
package mobi.mivino.vega;

/**
 * title (2131427392) and icon (2131427391) here differ from the constants of the same names in
 * AttrResIds, so code that static-imports both classes must write the class name before either of
 * these two.
 */
public final class ViewResIds {
    /**
     * bar_title opens the class with 2131427413, while the smallest value, 2131427328, belongs to
     * home near the end and the largest, 2131427509, to frag_video_list in the middle.
     */
    public static final int bar_title = 2131427413;
    public static final int up = 2131427382;
    public static final int text_duration = 2131427422;
    public static final int toggle_remember = 2131427420;
    /**
     * text_ext, text_dims and text_size hold the adjacent values 2131427439, 2131427440 and
     * 2131427441, but are declared in the order ext, size, dims.
     */
    public static final int text_ext = 2131427439;
    public static final int text_size = 2131427441;
    public static final int text_dims = 2131427440;
    /**
     * btn_repeat, btn_prev, btn_play, btn_next and btn_shuffle hold the consecutive values
     * 2131427424 to 2131427428 in that order, although their lines are scattered through the
     * class.
     */
    public static final int btn_next = 2131427427;
    public static final int adview = 2131427477;
    public static final int frag_music_list = 2131427493;
    public static final int frag_summary_list = 2131427494;
    public static final int text_song = 2131427430;
    public static final int panel = 2131427480;
    public static final int text_mark = 2131427451;
    public static final int banner = 2131427487;
    public static final int withText = 2131427347;
    public static final int terrain = 2131427358;
    public static final int edit_port = 2131427436;
    public static final int adjust_width = 2131427355;
    public static final int strict_sandbox = 2131427363;
    public static final int band = 2131427458;
    public static final int list = 2131427443;
    public static final int default_activity_button = 2131427389;
    public static final int edit_pass = 2131427419;
    public static final int edit_pin = 2131427434;
    public static final int dialog = 2131427348;
    public static final int btn_prev = 2131427425;
    /**
     * sample1 to sample6 hold 2131427459 to 2131427464 in number order, but the lines read
     * sample2, sample6, sample5, sample4, sample3, with sample1 declared much further down, so the
     * suffix, not the line position, tracks the value.
     */
    public static final int sample2 = 2131427460;
    public static final int sample6 = 2131427464;
    public static final int sample5 = 2131427463;
    public static final int sample4 = 2131427462;
    public static final int sample3 = 2131427461;
    public static final int disableHome = 2131427337;
    public static final int beginning = 2131427350;
    public static final int item = 2131427453;
    public static final int edit_user = 2131427418;
    public static final int text_status = 2131427437;
    public static final int match_parent = 2131427366;
    public static final int text_description = 2131427454;
    public static final int text_time = 2131427421;
    public static final int progress = 2131427433;
    public static final int btn_zoom = 2131427504;
    public static final int frag_recent_list = 2131427497;
    /**
     * stub_adview (2131427476) is exactly one below adview (2131427477); the same one-below
     * pairing holds for stub_search and search (2131427488, 2131427489) and for btn_replay_stub
     * and btn_replay (2131427445, 2131427446).
     */
    public static final int stub_adview = 2131427476;
    public static final int btn_export = 2131427484;
    public static final int showTitle = 2131427341;
    public static final int edit_host = 2131427435;
    public static final int buy_with_google = 2131427370;
    public static final int seam_panel = 2131427479;
    public static final int area_description = 2131427438;
    public static final int text_cast = 2131427499;
    public static final int buy_now = 2131427369;
    public static final int showCustom = 2131427339;
    public static final int bar_seek = 2131427423;
    public static final int welcome = 2131427491;
    public static final int donate_with_google = 2131427371;
    public static final int area_control = 2131427483;
    public static final int title = 2131427392;
    public static final int never = 2131427346;
    public static final int frag_server_list = 2131427474;
    public static final int text_title = 2131427452;
    /**
     * frag_video_list, video and frag_video_info hold the three highest values in the class,
     * 2131427509, 2131427507 and 2131427508, declared in that order rather than by value.
     */
    public static final int frag_video_list = 2131427509;
    public static final int video = 2131427507;
    public static final int holo_light = 2131427360;
    public static final int split_action_bar = 2131427379;
    public static final int selectionDetails = 2131427365;
    public static final int btn_replay = 2131427446;
    public static final int about_name = 2131427449;
    public static final int about_translator = 2131427473;
    public static final int btn_close = 2131427414;
    public static final int wrap_content = 2131427367;
    public static final int bar_status_progress = 2131427502;
    public static final int image = 2131427388;
    public static final int image_old = 2131427481;
    public static final int progress_horizontal = 2131427333;
    public static final int frag_image_list = 2131427490;
    public static final int hybrid = 2131427356;
    public static final int frag_video_info = 2131427508;
    public static final int btn_upgrade = 2131427416;
    public static final int text_index = 2131427485;
    /**
     * area_status, icon_status and bar_status_progress hold the adjacent values 2131427500,
     * 2131427501 and 2131427502.
     */
    public static final int area_status = 2131427500;
    public static final int area_info = 2131427482;
    public static final int area_cast = 2131427498;
    public static final int production = 2131427361;
    public static final int normal = 2131427335;
    public static final int sandbox = 2131427362;
    public static final int none = 2131427353;
    public static final int frag_music_info = 2131427492;
    public static final int text_artist = 2131427429;
    public static final int btn_replay_stub = 2131427445;
    public static final int text_album = 2131427431;
    public static final int btn_backward = 2131427505;
    public static final int text_progress = 2131427466;
    /**
     * about_name and about_verison are adjacent at 2131427449 and 2131427450, while about_author
     * and about_translator form a separate adjacent pair at 2131427472 and 2131427473.
     */
    public static final int about_verison = 2131427450;
    public static final int root = 2131427432;
    public static final int adjust_height = 2131427354;
    public static final int list_item = 2131427390;
    public static final int btn_router = 2131427486;
    public static final int holo_dark = 2131427359;
    public static final int media_route_list = 2131427467;
    public static final int text_panel_title = 2131427495;
    public static final int sample1 = 2131427459;
    public static final int edit_query = 2131427397;
    public static final int edit_feedback = 2131427417;
    public static final int submit_area = 2131427406;
    public static final int content = 2131427478;
    public static final int text_desc = 2131427465;
    public static final int bar_progress = 2131427442;
    public static final int area_more = 2131427456;
    public static final int frag_action_list = 2131427475;
    public static final int btn_play = 2131427426;
    public static final int btn_replay_desc = 2131427447;
    public static final int btn_forward = 2131427506;
    public static final int icon = 2131427391;
    public static final int checkbox = 2131427394;
    public static final int radio = 2131427396;
    public static final int btn_play_desc = 2131427444;
    public static final int showHome = 2131427340;
    public static final int action_context_bar = 2131427378;
    public static final int btn_clear_recent = 2131427496;
    public static final int btn_toggle = 2131427457;
    public static final int btn_repeat = 2131427424;
    public static final int homeAsUp = 2131427338;
    public static final int btn_shuffle = 2131427428;
    public static final int text_upgrade = 2131427415;
    public static final int action_menu_divider = 2131427330;
    public static final int middle = 2131427352;
    public static final int media_route_control_frame = 2131427470;
    public static final int action_bar_overlay_layout = 2131427380;
    /**
     * The four abc_ constants hold 2131427409 to 2131427412, but in name order the values read
     * 2131427411, 2131427409, 2131427412, 2131427410.
     */
    public static final int abc_home = 2131427411;
    public static final int abc_home_up = 2131427409;
    public static final int abc_title = 2131427412;
    public static final int abc_up = 2131427410;
    public static final int about_author = 2131427472;
    /**
     * The action_bar lines are sorted by name, not value: action_bar_activity_content is
     * 2131427329, one above home, while action_bar itself is 2131427377.
     */
    public static final int action_bar = 2131427377;
    public static final int action_bar_activity_content = 2131427329;
    public static final int action_bar_container = 2131427376;
    public static final int action_bar_root = 2131427375;
    public static final int action_bar_subtitle = 2131427384;
    public static final int action_bar_title = 2131427383;
    public static final int action_menu_presenter = 2131427331;
    public static final int action_mode_close_button = 2131427385;
    public static final int activity_chooser_view_content = 2131427386;
    public static final int always = 2131427343;
    public static final int btn_help = 2131427503;
    public static final int buyButton = 2131427364;
    public static final int classic = 2131427372;
    public static final int collapseActionView = 2131427344;
    public static final int dropdown = 2131427349;
    public static final int end = 2131427351;
    public static final int expand_activities_button = 2131427387;
    public static final int expanded_menu = 2131427393;
    public static final int grayscale = 2131427373;
    public static final int home = 2131427328;
    public static final int icon_audio = 2131427455;
    public static final int icon_logo = 2131427448;
    public static final int icon_status = 2131427501;
    public static final int ifRoom = 2131427345;
    public static final int listMode = 2131427334;
    /**
     * media_route_list, media_route_volume_layout, media_route_volume_slider,
     * media_route_control_frame and media_route_disconnect_button hold 2131427467 to 2131427471 in
     * that order.
     */
    public static final int media_route_disconnect_button = 2131427471;
    public static final int media_route_volume_layout = 2131427468;
    public static final int media_route_volume_slider = 2131427469;
    public static final int monochrome = 2131427374;
    public static final int progress_circular = 2131427332;
    public static final int satellite = 2131427357;
    public static final int search = 2131427489;
    /**
     * The ten search_ constants, sorted by name here, hold 2131427398 to 2131427408 except
     * 2131427406, which is submit_area; edit_query at 2131427397 sits directly below the group.
     */
    public static final int search_badge = 2131427399;
    public static final int search_bar = 2131427398;
    public static final int search_button = 2131427400;
    public static final int search_close_btn = 2131427405;
    public static final int search_edit_frame = 2131427401;
    public static final int search_go_btn = 2131427407;
    public static final int search_mag_icon = 2131427402;
    public static final int search_plate = 2131427403;
    public static final int search_src_text = 2131427404;
    public static final int search_voice_btn = 2131427408;
    public static final int shortcut = 2131427395;
    public static final int stub_search = 2131427488;
    public static final int tabMode = 2131427336;
    public static final int top_action_bar = 2131427381;
    public static final int useLogo = 2131427342;
}

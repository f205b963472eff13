/*
 * Holds 97 public int constants, one per name, with consecutive values from 2130903040 to
 * 2130903136. The values rise in the alphabetical order of the names, so each name's place in the
 * sorted list fixes its number. There are no methods and no state, so code elsewhere only reads
 * these values.
 */
package mobi.mivino.vega;

/**
 * Each field is a static final int with a constant initializer, so it is a compile-time constant
 * that the compiler copies into every class that reads it; a changed value reaches those classes
 * only when they are recompiled.
 */
public final class LayoutRes {
  /**
   * Lowest value in the run. Each following field is exactly one greater, so a field's value is
   * 2130903040 plus its position counted from zero; for example, abc_action_bar_home at position 3
   * is 2130903043.
   */
  public static final int abc_action_bar_decor              = 2130903040;
  public static final int abc_action_bar_decor_include      = 2130903041;
  public static final int abc_action_bar_decor_overlay      = 2130903042;
  public static final int abc_action_bar_home               = 2130903043;
  /**
   * A name that is a prefix of another sorts first, so abc_action_bar_tab (2130903044) comes just
   * before abc_action_bar_tabbar (2130903045); the same rule orders pairs such as item_help and
   * item_help_section.
   */
  public static final int abc_action_bar_tab                = 2130903044;
  public static final int abc_action_bar_tabbar             = 2130903045;
  public static final int abc_action_bar_title_item         = 2130903046;
  public static final int abc_action_bar_view_list_nav_layout = 2130903047;
  public static final int abc_action_menu_item_layout       = 2130903048;
  public static final int abc_action_menu_layout            = 2130903049;
  public static final int abc_action_mode_bar               = 2130903050;
  public static final int abc_action_mode_close_item        = 2130903051;
  /**
   * The abc_activity names follow abc_action_mode_close_item because the fifth letters differ and
   * v sorts after o.
   */
  public static final int abc_activity_chooser_view         = 2130903052;
  public static final int abc_activity_chooser_view_include = 2130903053;
  public static final int abc_activity_chooser_view_list_item = 2130903054;
  public static final int abc_expanded_menu_layout          = 2130903055;
  public static final int abc_list_menu_item_checkbox       = 2130903056;
  public static final int abc_list_menu_item_icon           = 2130903057;
  public static final int abc_list_menu_item_layout         = 2130903058;
  public static final int abc_list_menu_item_radio          = 2130903059;
  public static final int abc_popup_menu_item_layout        = 2130903060;
  public static final int abc_search_dropdown_item_icons_2line = 2130903061;
  public static final int abc_search_view                   = 2130903062;
  public static final int abc_simple_decor                  = 2130903063;
  /**
   * First name after the abc_ group, at position 24. Names that share a prefix form unbroken runs
   * only because the whole list is sorted.
   */
  public static final int bar_action_compat                 = 2130903064;
  public static final int bar_adview                        = 2130903065;
  public static final int bar_search                        = 2130903066;
  public static final int bar_title                         = 2130903067;
  public static final int bar_upgrade                       = 2130903068;
  public static final int info_feedback                     = 2130903069;
  public static final int info_login                        = 2130903070;
  public static final int info_music_control                = 2130903071;
  public static final int info_music_desc                   = 2130903072;
  public static final int info_music_landscape              = 2130903073;
  public static final int info_music_portrait               = 2130903074;
  public static final int info_remote_server                = 2130903075;
  public static final int info_static_server                = 2130903076;
  public static final int info_toast                        = 2130903077;
  public static final int info_video_desc                   = 2130903078;
  public static final int info_video_help                   = 2130903079;
  public static final int info_video_landscape              = 2130903080;
  public static final int info_video_portrait               = 2130903081;
  public static final int info_video_preview                = 2130903082;
  public static final int info_welcome                      = 2130903083;
  /**
   * Keeping the run sorted and gapless means that a new name added between two existing ones moves
   * every later value up by one. Adding item_ab between item_about and item_action would turn
   * item_action into 2130903086, so any number stored from before then points at a different
   * entry.
   */
  public static final int item_about                        = 2130903084;
  public static final int item_action                       = 2130903085;
  public static final int item_help                         = 2130903086;
  public static final int item_help_section                 = 2130903087;
  public static final int item_image                        = 2130903088;
  public static final int item_image_folder                 = 2130903089;
  public static final int item_music_file                   = 2130903090;
  public static final int item_music_folder                 = 2130903091;
  public static final int item_option_popup                 = 2130903092;
  public static final int item_option_toggle                = 2130903093;
  public static final int item_popup                        = 2130903094;
  public static final int item_server                       = 2130903095;
  public static final int item_server_saved                 = 2130903096;
  public static final int item_top_desc                     = 2130903097;
  public static final int item_top_image                    = 2130903098;
  public static final int item_top_image_simple             = 2130903099;
  public static final int item_top_music                    = 2130903100;
  public static final int item_top_music_simple             = 2130903101;
  public static final int item_top_samples                  = 2130903102;
  public static final int item_top_video                    = 2130903103;
  public static final int item_top_video_simple             = 2130903104;
  public static final int item_video_file                   = 2130903105;
  public static final int item_video_folder                 = 2130903106;
  public static final int item_video_help                   = 2130903107;
  public static final int item_video_recent                 = 2130903108;
  /**
   * The _alt suffix makes item_video_recent a prefix of this name, so this entry sorts right after
   * it, 2130903108 then 2130903109.
   */
  public static final int item_video_recent_alt             = 2130903109;
  public static final int list_action                       = 2130903110;
  public static final int list_image                        = 2130903111;
  public static final int list_music                        = 2130903112;
  public static final int list_popup                        = 2130903113;
  public static final int list_server_local                 = 2130903114;
  public static final int list_server_saved                 = 2130903115;
  public static final int list_top                          = 2130903116;
  public static final int list_top_simple                   = 2130903117;
  public static final int list_video                        = 2130903118;
  public static final int list_video_recent                 = 2130903119;
  /**
   * The mr_ group sorts between list_ and support_ because m falls between l and s; it starts at
   * 2130903120, position 80.
   */
  public static final int mr_media_route_chooser_dialog     = 2130903120;
  public static final int mr_media_route_controller_dialog  = 2130903121;
  public static final int mr_media_route_list_item          = 2130903122;
  public static final int support_simple_spinner_dropdown_item = 2130903123;
  public static final int view_about                        = 2130903124;
  public static final int view_create                       = 2130903125;
  public static final int view_help                         = 2130903126;
  public static final int view_image                        = 2130903127;
  public static final int view_image_list                   = 2130903128;
  public static final int view_main                         = 2130903129;
  public static final int view_music                        = 2130903130;
  public static final int view_music_list                   = 2130903131;
  public static final int view_root                         = 2130903132;
  public static final int view_video                        = 2130903133;
  public static final int view_video_frame                  = 2130903134;
  public static final int view_video_info                   = 2130903135;
  /**
   * Highest value. 2130903136 minus 2130903040 is 96, so the run holds 97 distinct values with no
   * gap or duplicate. A name that sorts after view_video_list would take 2130903137 without
   * changing any existing value.
   */
  public static final int view_video_list                   = 2130903136;
}

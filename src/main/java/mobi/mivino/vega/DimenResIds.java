/*
 * Twenty-three named int constants and nothing else, holding the consecutive values 2131296256 to
 * 2131296278 in declaration order, one per line. As compile-time constants they are copied into
 * each reading class when it compiles, so a changed value here is seen by readers only after they
 * are rebuilt.
 */
package mobi.mivino.vega;

public final class DimenResIds {
    public static final int abc_config_prefDialogWidth = 2131296256;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296257;
    public static final int abc_action_bar_default_height = 2131296258;
    public static final int abc_action_bar_icon_vertical_padding = 2131296259;
    public static final int abc_action_bar_title_text_size = 2131296260;
    public static final int abc_action_bar_subtitle_text_size = 2131296261;
    public static final int abc_action_bar_subtitle_top_margin = 2131296262;
    public static final int abc_action_bar_subtitle_bottom_margin = 2131296263;
    public static final int abc_action_button_min_width = 2131296264;
    public static final int abc_action_bar_stacked_max_height = 2131296265;
    public static final int abc_action_bar_progress_bar_size = 2131296266;
    public static final int abc_panel_menu_list_width = 2131296267;
    public static final int abc_search_view_text_min_width = 2131296268;
    public static final int abc_search_view_preferred_width = 2131296269;
    public static final int abc_dropdownitem_text_padding_left = 2131296270;
    public static final int abc_dropdownitem_text_padding_right = 2131296271;
    public static final int abc_dropdownitem_icon_width = 2131296272;
    /**
     * The four dialog_fixed_ constants continue at 2131296273 to 2131296276; they share no value
     * with the windowFixed constants in AttrResIds (2130771971 to 2130771974), so one set cannot
     * stand in for the other.
     */
    public static final int dialog_fixed_width_major = 2131296273;
    public static final int dialog_fixed_width_minor = 2131296274;
    public static final int dialog_fixed_height_major = 2131296275;
    public static final int dialog_fixed_height_minor = 2131296276;
    public static final int image_preferred_size = 2131296277;
    public static final int image_item_padding = 2131296278;
}

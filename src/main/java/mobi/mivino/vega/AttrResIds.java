/*
 * Named int constants with no methods or instance state; reading a constant by its name is all the
 * code offers. The 219 values are all distinct and together cover every integer from 2130771968 to
 * 2130772186 exactly once, yet the lines jump around inside that range, so a constant's position
 * in the file says nothing about its value. Each is a compile-time constant, so the Java compiler
 * copies the value into every class that reads it, and an edited value reaches those classes only
 * after they are recompiled.
 */
package mobi.mivino.vega;

/**
 * title and icon are also declared in ViewResIds, where they are 2131427392 and 2131427391 against
 * 2130772005 and 2130772012 here; a class that static-imports both holders gets a compile error on
 * any unqualified use of those two names, so they need the class prefix.
 */
public final class AttrResIds {
    /**
     * adSize, adSizes and adUnitId take 2130772083 to 2130772085; the three values after them,
     * 2130772086 to 2130772088, belong to the constants declared last in the class, and the run
     * picks up again at mapType with 2130772089.
     */
    public static final int adSize = 2130772083;
    public static final int adSizes = 2130772084;
    public static final int adUnitId = 2130772085;
    /**
     * mapType through maskedWalletDetailsLogoImageType rise by exactly one per line, 31 values
     * from 2130772089 to 2130772119. Nothing enforces that step: the compiler only rejects equal
     * values when two of them meet as case labels in one switch, so a duplicate used elsewhere
     * would compile.
     */
    public static final int mapType = 2130772089;
    public static final int cameraBearing = 2130772090;
    public static final int cameraTargetLat = 2130772091;
    public static final int cameraTargetLng = 2130772092;
    public static final int cameraTilt = 2130772093;
    public static final int cameraZoom = 2130772094;
    public static final int liteMode = 2130772095;
    public static final int uiCompass = 2130772096;
    public static final int uiRotateGestures = 2130772097;
    public static final int uiScrollGestures = 2130772098;
    public static final int uiTiltGestures = 2130772099;
    public static final int uiZoomControls = 2130772100;
    public static final int uiZoomGestures = 2130772101;
    public static final int useViewLifecycle = 2130772102;
    public static final int zOrderOnTop = 2130772103;
    public static final int uiMapToolbar = 2130772104;
    public static final int appTheme = 2130772105;
    public static final int environment = 2130772106;
    public static final int fragmentStyle = 2130772107;
    public static final int fragmentMode = 2130772108;
    public static final int buyButtonHeight = 2130772109;
    public static final int buyButtonWidth = 2130772110;
    public static final int buyButtonText = 2130772111;
    public static final int buyButtonAppearance = 2130772112;
    public static final int maskedWalletDetailsTextAppearance = 2130772113;
    public static final int maskedWalletDetailsHeaderTextAppearance = 2130772114;
    public static final int maskedWalletDetailsBackground = 2130772115;
    public static final int maskedWalletDetailsButtonTextAppearance = 2130772116;
    public static final int maskedWalletDetailsButtonBackground = 2130772117;
    public static final int maskedWalletDetailsLogoTextColor = 2130772118;
    public static final int maskedWalletDetailsLogoImageType = 2130772119;
    /**
     * The 67 q_-prefixed constants carry the run straight on from 2130772120 to 2130772186 in
     * declaration order, so every q_ value is larger than every value declared above it, and the
     * last of them is the largest in the class.
     */
    public static final int q_bool_top_preview_rounded = 2130772120;
    public static final int q_color_item = 2130772121;
    public static final int q_color_item_hightlight = 2130772122;
    public static final int q_color_desc = 2130772123;
    public static final int q_color_playing = 2130772124;
    public static final int q_list_divider_height = 2130772125;
    public static final int q_list_divider_height_thin = 2130772126;
    public static final int q_bg_button = 2130772127;
    public static final int q_bg_spinner = 2130772128;
    public static final int q_color_app_name = 2130772129;
    public static final int q_color_app_desc = 2130772130;
    public static final int q_color_app_shadow = 2130772131;
    public static final int q_bg_app_cloud = 2130772132;
    public static final int q_bg_pincut_top = 2130772133;
    public static final int q_bg_pincut_top_rev = 2130772134;
    public static final int q_bg_pincut_left = 2130772135;
    public static final int q_bg_pincut_left_rev = 2130772136;
    public static final int q_bg_main_bottom = 2130772137;
    public static final int q_bg_panel_bottom = 2130772138;
    public static final int q_bg_panel_divider = 2130772139;
    public static final int q_bg_panel_right = 2130772140;
    public static final int q_bg_panel_right_seam = 2130772141;
    public static final int q_bg_panel_music_bottom = 2130772142;
    public static final int q_bg_panel_music_right = 2130772143;
    public static final int q_bg_panel_video_info = 2130772144;
    public static final int q_style_top_text = 2130772145;
    public static final int q_style_top_desc = 2130772146;
    public static final int q_bg_top_list_divider = 2130772147;
    public static final int q_bg_top_item = 2130772148;
    public static final int q_bg_top_image_band = 2130772149;
    public static final int q_bg_top_music_band = 2130772150;
    public static final int q_bg_top_video_band = 2130772151;
    public static final int q_ic_server = 2130772152;
    public static final int q_bg_server_list_band = 2130772153;
    public static final int q_bg_server_list_divider = 2130772154;
    public static final int q_bg_server_list_item = 2130772155;
    public static final int q_ic_image_folder = 2130772156;
    public static final int q_ic_music_folder = 2130772157;
    public static final int q_bg_music_list_band = 2130772158;
    public static final int q_bg_music_list_divider = 2130772159;
    public static final int q_bg_music_list_item = 2130772160;
    public static final int q_bg_music_stub = 2130772161;
    public static final int q_ic_video_folder = 2130772162;
    public static final int q_bg_video_list_band = 2130772163;
    public static final int q_bg_video_list_divider = 2130772164;
    public static final int q_bg_video_list_item = 2130772165;
    public static final int q_bg_video_stub = 2130772166;
    public static final int q_bg_recent_list_divider = 2130772167;
    public static final int q_bg_faq_list_divider = 2130772168;
    public static final int q_bg_faq_list_item = 2130772169;
    public static final int q_bg_faq_list_section = 2130772170;
    public static final int q_ic_faq = 2130772171;
    public static final int q_css_faq = 2130772172;
    public static final int q_style_action_text = 2130772173;
    public static final int q_style_action_desc = 2130772174;
    /**
     * The seven q_act_ constants sit at 2130772175 to 2130772181 in the order declared, so
     * q_act_about is the lowest and q_act_try_demo the highest of the group.
     */
    public static final int q_act_about = 2130772175;
    public static final int q_act_add_by_addr = 2130772176;
    public static final int q_act_add_by_pin = 2130772177;
    public static final int q_act_add = 2130772178;
    public static final int q_act_help = 2130772179;
    public static final int q_act_prefs = 2130772180;
    public static final int q_act_try_demo = 2130772181;
    /**
     * The five q_ic_info_ constants take the top five values, 2130772182 to 2130772186; no
     * constant declared anywhere else in the class is higher.
     */
    public static final int q_ic_info_audio_lang = 2130772182;
    public static final int q_ic_info_bandwidth = 2130772183;
    public static final int q_ic_info_boost_ac3 = 2130772184;
    public static final int q_ic_info_pass_thru = 2130772185;
    public static final int q_ic_info_subtitle_lang = 2130772186;
    /**
     * windowActionBar holds 2130771968, the smallest value in the class, even though all 101
     * constants declared above it are larger; from here the window and action-bar lines climb one
     * at a time to 2130771986 apart from one swapped pair.
     */
    public static final int windowActionBar = 2130771968;
    public static final int windowActionBarOverlay = 2130771969;
    public static final int windowSplitActionBar = 2130771970;
    public static final int windowFixedWidthMajor = 2130771971;
    /**
     * windowFixedWidthMinor is 2130771973 while windowFixedHeightMinor, declared after it, is
     * 2130771972; the two Major constants are in order (2130771971 before 2130771974), so only
     * this pair breaks the rise.
     */
    public static final int windowFixedWidthMinor = 2130771973;
    public static final int windowFixedHeightMinor = 2130771972;
    public static final int windowFixedHeightMajor = 2130771974;
    public static final int actionBarTabStyle = 2130771975;
    public static final int actionBarTabBarStyle = 2130771976;
    public static final int actionBarTabTextStyle = 2130771977;
    public static final int actionOverflowButtonStyle = 2130771978;
    public static final int actionBarStyle = 2130771979;
    public static final int actionBarSplitStyle = 2130771980;
    public static final int actionBarWidgetTheme = 2130771981;
    public static final int actionBarSize = 2130771982;
    public static final int actionBarDivider = 2130771983;
    public static final int actionBarItemBackground = 2130771984;
    public static final int actionMenuTextAppearance = 2130771985;
    public static final int actionMenuTextColor = 2130771986;
    /**
     * The actionMode and dropdown lines jump ahead to 2130772026 through 2130772040, one per line.
     * The values skipped over, 2130771987 to 2130772025, are held by the homeAsUpIndicator block
     * just below (up to 2130772004) and by the unordered names from actionLayout onward
     * (2130772005 to 2130772025).
     */
    public static final int actionModeStyle = 2130772026;
    public static final int actionModeCloseButtonStyle = 2130772027;
    public static final int actionModeBackground = 2130772028;
    public static final int actionModeSplitBackground = 2130772029;
    public static final int actionModeCloseDrawable = 2130772030;
    public static final int actionModeCutDrawable = 2130772031;
    public static final int actionModeCopyDrawable = 2130772032;
    public static final int actionModePasteDrawable = 2130772033;
    public static final int actionModeSelectAllDrawable = 2130772034;
    public static final int actionModeShareDrawable = 2130772035;
    public static final int actionModeFindDrawable = 2130772036;
    public static final int actionModeWebSearchDrawable = 2130772037;
    public static final int actionModePopupWindowStyle = 2130772038;
    public static final int actionDropDownStyle = 2130772039;
    public static final int dropdownListPreferredItemHeight = 2130772040;
    /**
     * homeAsUpIndicator through textAppearanceListItemSmall fill 2130771987 to 2130772004 in
     * declaration order, numerically between actionMenuTextColor and the actionMode block even
     * though they are declared after that block.
     */
    public static final int homeAsUpIndicator = 2130771987;
    public static final int textAppearanceLargePopupMenu = 2130771988;
    public static final int textAppearanceSmallPopupMenu = 2130771989;
    public static final int actionButtonStyle = 2130771990;
    public static final int buttonBarStyle = 2130771991;
    public static final int buttonBarButtonStyle = 2130771992;
    public static final int selectableItemBackground = 2130771993;
    public static final int dividerVertical = 2130771994;
    public static final int dividerHorizontal = 2130771995;
    public static final int listPreferredItemHeight = 2130771996;
    public static final int listPreferredItemHeightSmall = 2130771997;
    public static final int listPreferredItemHeightLarge = 2130771998;
    public static final int listPreferredItemPaddingLeft = 2130771999;
    public static final int listPreferredItemPaddingRight = 2130772000;
    public static final int dropDownListViewStyle = 2130772001;
    public static final int listPopupWindowStyle = 2130772002;
    public static final int textAppearanceListItem = 2130772003;
    public static final int textAppearanceListItemSmall = 2130772004;
    /**
     * These twelve lines run from 2130772070 to 2130772082 but skip 2130772076 between
     * expandActivityOverflowButtonDrawable and textAllCaps; that value is
     * activityChooserViewStyle, declared a few lines further down.
     */
    public static final int textAppearanceSearchResultTitle = 2130772070;
    public static final int textAppearanceSearchResultSubtitle = 2130772071;
    public static final int textColorSearchUrl = 2130772072;
    public static final int searchViewAutoCompleteTextView = 2130772073;
    public static final int initialActivityCount = 2130772074;
    public static final int expandActivityOverflowButtonDrawable = 2130772075;
    public static final int textAllCaps = 2130772077;
    public static final int externalRouteEnabledDrawable = 2130772078;
    public static final int mediaRouteButtonStyle = 2130772079;
    public static final int mediaRouteOffDrawable = 2130772080;
    public static final int mediaRouteConnectingDrawable = 2130772081;
    public static final int mediaRouteOnDrawable = 2130772082;
    /**
     * From actionLayout down to height, 51 constants take the values the ordered blocks above
     * leave out: 2130772005 to 2130772025, 2130772041 to 2130772069, and 2130772076. Within this
     * stretch numeric order is not kept; for example actionProviderClass (2130772048) is declared
     * before actionViewClass (2130772047).
     */
    public static final int actionLayout = 2130772046;
    public static final int actionProviderClass = 2130772048;
    public static final int actionViewClass = 2130772047;
    public static final int activityChooserViewStyle = 2130772076;
    public static final int background = 2130772015;
    public static final int backgroundSplit = 2130772017;
    public static final int backgroundStacked = 2130772016;
    public static final int customNavigationLayout = 2130772018;
    public static final int disableChildrenWhenDisabled = 2130772052;
    public static final int displayOptions = 2130772008;
    public static final int divider = 2130772014;
    public static final int dividerPadding = 2130772054;
    public static final int popupMenuStyle = 2130772041;
    public static final int homeLayout = 2130772019;
    public static final int icon = 2130772012;
    public static final int iconifiedByDefault = 2130772058;
    public static final int indeterminateProgressStyle = 2130772021;
    public static final int isLightTheme = 2130772057;
    public static final int itemPadding = 2130772023;
    public static final int listChoiceBackgroundIndicator = 2130772044;
    public static final int logo = 2130772013;
    public static final int navigationMode = 2130772007;
    /**
     * paddingEnd (2130772025) is declared before paddingStart (2130772024); 2130772025 is also the
     * top of the lower leftover range this stretch fills.
     */
    public static final int paddingEnd = 2130772025;
    public static final int paddingStart = 2130772024;
    public static final int panelMenuListTheme = 2130772043;
    public static final int panelMenuListWidth = 2130772042;
    public static final int popupPromptView = 2130772051;
    public static final int progressBarPadding = 2130772022;
    public static final int progressBarStyle = 2130772020;
    public static final int prompt = 2130772049;
    public static final int queryHint = 2130772059;
    public static final int searchDropdownBackground = 2130772060;
    /**
     * searchResultListItemHeight (2130772069) comes before the eight searchView constants although
     * it is larger than all of them; those eight hold 2130772061 to 2130772068 in an order that
     * follows their names, not their values, e.g. searchViewEditQuery is 2130772065 and
     * searchViewGoIcon 2130772062.
     */
    public static final int searchResultListItemHeight = 2130772069;
    public static final int searchViewCloseIcon = 2130772061;
    public static final int searchViewEditQuery = 2130772065;
    public static final int searchViewEditQueryBackground = 2130772066;
    public static final int searchViewGoIcon = 2130772062;
    public static final int searchViewSearchIcon = 2130772063;
    public static final int searchViewTextField = 2130772067;
    public static final int searchViewTextFieldRight = 2130772068;
    public static final int searchViewVoiceIcon = 2130772064;
    public static final int showAsAction = 2130772045;
    public static final int showDividers = 2130772053;
    public static final int spinnerDropDownItemStyle = 2130772056;
    public static final int spinnerMode = 2130772050;
    public static final int spinnerStyle = 2130772055;
    public static final int subtitle = 2130772009;
    public static final int subtitleTextStyle = 2130772011;
    public static final int title = 2130772005;
    public static final int titleTextStyle = 2130772010;
    /**
     * height is declared after titleTextStyle (2130772010) but its value, 2130772006, sits
     * directly above title (2130772005).
     */
    public static final int height = 2130772006;
    /**
     * circleCrop, imageAspectRatio and imageAspectRatioAdjust are declared in falling order,
     * 2130772088 down to 2130772086, and exactly fill the gap between adUnitId and mapType at the
     * top of the class.
     */
    public static final int circleCrop = 2130772088;
    public static final int imageAspectRatio = 2130772087;
    public static final int imageAspectRatioAdjust = 2130772086;
}

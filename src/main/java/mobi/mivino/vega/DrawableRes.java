/*
 * Compile-time int constants that let Java code, such as the music service's notification, name
 * the app's images. Because each field is a static final constant, its value is copied into every
 * class that reads it when that class is compiled, so changing a value here also needs those
 * classes rebuilt.
 */
package mobi.mivino.vega;

/**
 * Drawable resource ids: package 0x7F, type 0x02, entry index in the low 16 bits. The 48 values are
 * consecutive from 0x7F020000 in alphabetical order of the names. Each must match the id pinned in
 * src/main/res/values/public.xml.
 */
public final class DrawableRes {
    /**
     * Entry index 0, the start of the series.
     */
    public static final int bg_image_stub = 0x7F020000;
    public static final int bg_image_stub_large = 0x7F020001;
    public static final int bg_music_stub_large = 0x7F020002;
    public static final int bg_popup = 0x7F020003;
    public static final int bg_video_panel = 0x7F020004;
    public static final int bg_video_stub_large = 0x7F020005;
    public static final int help_brightness = 0x7F020006;
    public static final int help_play = 0x7F020007;
    public static final int help_seek = 0x7F020008;
    public static final int help_skip = 0x7F020009;
    /**
     * The low bits run on past 9 into hex letters, so 0x0A makes help_volume entry 10.
     */
    public static final int help_volume = 0x7F02000A;
    public static final int help_zoom = 0x7F02000B;
    public static final int ic_app = 0x7F02000C;
    public static final int ic_app_free = 0x7F02000D;
    public static final int ic_image_pause = 0x7F02000E;
    public static final int ic_image_play = 0x7F02000F;
    public static final int ic_music_pause = 0x7F020010;
    public static final int ic_music_play = 0x7F020011;
    public static final int ic_music_tiny = 0x7F020012;
    /**
     * Used as the small icon of VegaMusicPlayService's ongoing playback notification.
     */
    public static final int ic_music_tiny_playing = 0x7F020013;
    public static final int ic_video_backward = 0x7F020014;
    public static final int ic_video_forward = 0x7F020015;
    public static final int ic_video_ind_brightness = 0x7F020016;
    public static final int ic_video_ind_lock = 0x7F020017;
    public static final int ic_video_ind_seek_backward = 0x7F020018;
    public static final int ic_video_ind_seek_forward = 0x7F020019;
    public static final int ic_video_ind_unlock = 0x7F02001A;
    public static final int ic_video_ind_volume = 0x7F02001B;
    public static final int ic_video_pause = 0x7F02001C;
    public static final int ic_video_play = 0x7F02001D;
    public static final int ic_video_zoom = 0x7F02001E;
    public static final int op_add = 0x7F02001F;
    public static final int op_clear = 0x7F020020;
    public static final int op_edit = 0x7F020021;
    public static final int op_logout = 0x7F020022;
    public static final int op_prefs = 0x7F020023;
    public static final int op_recent = 0x7F020024;
    public static final int op_refresh = 0x7F020025;
    public static final int op_remove = 0x7F020026;
    public static final int op_reset_pass = 0x7F020027;
    public static final int op_root_folder = 0x7F020028;
    public static final int op_save = 0x7F020029;
    public static final int op_search = 0x7F02002A;
    public static final int op_share_via = 0x7F02002B;
    public static final int op_slideshow = 0x7F02002C;
    public static final int op_sort = 0x7F02002D;
    public static final int op_sub_folder = 0x7F02002E;
    /**
     * Low bits 0x2F are 47, the last index of the 48 entries numbered 0 to 47.
     */
    public static final int op_wallpaper = 0x7F02002F;
}

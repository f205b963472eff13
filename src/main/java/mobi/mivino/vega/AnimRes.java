/*
 * Sixteen int constants, numbered consecutively in declaration order. The names come in in/out
 * pairs (fade, slides, slideshow, transition), but the values of the abc_slide pairs are not
 * adjacent, so no value should be derived from its partner by adding one.
 */
package mobi.mivino.vega;

public final class AnimRes {
    public static final int abc_fade_in = 0x7F040000;
    public static final int abc_fade_out = 0x7F040001;
    public static final int abc_slide_in_bottom = 0x7F040002;
    public static final int abc_slide_in_top = 0x7F040003;
    public static final int abc_slide_out_bottom = 0x7F040004;
    public static final int abc_slide_out_top = 0x7F040005;
    public static final int slide_left_in = 0x7F040006;
    public static final int slide_left_out = 0x7F040007;
    public static final int slide_right_in = 0x7F040008;
    public static final int slide_right_out = 0x7F040009;
    public static final int slide_top_in = 0x7F04000A;
    public static final int slide_top_out = 0x7F04000B;
    public static final int slideshow_in = 0x7F04000C;
    public static final int slideshow_out = 0x7F04000D;
    public static final int transition_in = 0x7F04000E;
    public static final int transition_out = 0x7F04000F;
}

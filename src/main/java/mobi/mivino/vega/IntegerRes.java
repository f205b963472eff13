package mobi.mivino.vega;

/**
 * Values 2131361792 to 2131361796 (0x7F0A0000 upward). The three the code reads are the ids
 * public.xml and public_media.xml fix for those names: max_samples_per_item (0x7F0A0002) comes
 * before max_images_per_row (0x7F0A0003), so the values follow neither the order they are listed
 * in nor the alphabetical order of the names.
 */
public final class IntegerRes {
  public static final int max_images_per_row                = 2131361795;
  public static final int min_images_per_row                = 2131361796;
  public static final int max_samples_per_item              = 2131361794;
  
  public static final int abc_max_action_buttons            = 2131361792;
  public static final int google_play_services_version      = 2131361793;
}

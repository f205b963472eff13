package mobi.mivino.vega;

/**
 * Values 2131361792 to 2131361796 (0x7F0A0000 upward) follow the alphabetical order of the names,
 * except that max_images_per_row and max_samples_per_item hold each other's place.
 */
public final class IntegerRes {
  public static final int max_images_per_row                = 2131361795;
  public static final int min_images_per_row                = 2131361796;
  public static final int max_samples_per_item              = 2131361794;
  
  public static final int abc_max_action_buttons            = 2131361792;
  public static final int google_play_services_version      = 2131361793;
}

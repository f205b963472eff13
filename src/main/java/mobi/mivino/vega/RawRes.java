/*
 * Holds four public int constants with consecutive values 2131099648 to 2131099651, ascending in
 * alphabetical order of name.
 */
package mobi.mivino.vega;

public final class RawRes {
  public static final int demo_server                       = 2131099648;
  public static final int gtm_analytics                     = 2131099649;
  public static final int help                              = 2131099650;
  public static final int server_version                    = 2131099651;
}

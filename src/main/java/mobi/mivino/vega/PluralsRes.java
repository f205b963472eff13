/*
 * Holds one public int compile-time constant, item_count, valued 2131689472.
 */
package mobi.mivino.vega;

public final class PluralsRes {
  public static final int item_count = 2131689472;
}

/*
 * Fifteen named int constants and nothing else, holding 2131623936 to 2131623950 in declaration
 * order, one higher per line. Apart from about_actions, each name is directly followed by a
 * partner ending in _value or _values whose value is exactly one above it.
 */
package mobi.mivino.vega;

public final class ArrayResIds {
    public static final int about_items = 2131623936;
    public static final int about_items_value = 2131623937;
    public static final int about_actions = 2131623938;
    public static final int list_bandwidth = 2131623939;
    public static final int list_bandwidth_values = 2131623940;
    public static final int list_language = 2131623941;
    public static final int list_language_values = 2131623942;
    public static final int list_sorting = 2131623943;
    public static final int list_sorting_values = 2131623944;
    public static final int list_theme = 2131623945;
    public static final int list_theme_values = 2131623946;
    public static final int list_auto_next = 2131623947;
    public static final int list_auto_next_values = 2131623948;
    public static final int list_fastplay = 2131623949;
    public static final int list_fastplay_values = 2131623950;
}

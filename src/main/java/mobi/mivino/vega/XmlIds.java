/*
 * Holds six int constants with consecutive values, which callers reference by name.
 */
package mobi.mivino.vega;

/**
 * 列出所有xml的ID
 */
public final class XmlIds {
	/**
	 * These are compile-time constants, so callers inline the values and must be recompiled if the
	 * values change.
	 */
	public static final int prefs = 2131034112;
	public static final int prefs_about = 2131034113;
	public static final int prefs_bandwidth = 2131034114;
	public static final int prefs_codec = 2131034115;
	public static final int prefs_language = 2131034116;
	public static final int prefs_ui = 2131034117;
}

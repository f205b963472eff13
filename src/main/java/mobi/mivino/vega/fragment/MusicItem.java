package mobi.mivino.vega.fragment;

import java.lang.ref.SoftReference;

/**
 * One list row. description holds the formatted duration, and hasDescription() decides whether
 * details still need fetching.
 */
class MusicItem {
	public boolean isFolder;
	public String path;
	public String title;
	public String description;
	public String info; // artist info or items count
	public String mark; // shown as a mark on folders

	public byte[] artwork;
	/**
	 * Decoded thumbnail that the GC may drop. It is nulled whenever artwork is replaced.
	 */
	public SoftReference artworkRef;

	public final boolean hasDescription() {
		return description != null && description.length() > 0;
	}
}

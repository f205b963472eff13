package mobi.mivino.vega.fragment;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * progress is a percentage of duration. thumbnailRef caches the bitmap decoded from the thumbnail
 * bytes.
 */
class VideoItem {
	public String path;
	public String title;
	public String timeText;
	public String dimensionsText;
	public byte[] thumbnail;
	public SoftReference thumbnailRef;
	public double progress;
	public double duration;
	public boolean landscape;

	// Folder-list rows (VideoFolderListFragment): durationText holds the formatted duration, and
	// hasInfo() decides whether details still need fetching.
	public boolean folder;
	public String name;
	public String durationText;
	public String dimsText;
	public String sizeText;
	public String markText;
	public byte[] thumbnailData;
	public SoftReference<Bitmap> thumbnailCache;

	public final boolean hasInfo() {
		return durationText != null && durationText.length() > 0;
	}
}

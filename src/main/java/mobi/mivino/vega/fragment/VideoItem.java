package mobi.mivino.vega.fragment;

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
	public boolean finished;
}

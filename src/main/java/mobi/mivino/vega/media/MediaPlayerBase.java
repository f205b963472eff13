package mobi.mivino.vega.media;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.AndroidException;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * MediaPlayer-like implementation
 */
public abstract class MediaPlayerBase {
	/**
	 * Package code reads these directly: the event handler and the framework adapter.
	 */
	protected PreparedListener preparedListener;
	protected CompletionListener completionListener;
	protected BufferingUpdateListener bufferingListener;
	protected SeekCompleteListener seekCompleteListener;
	protected ErrorListener errorListener;
	protected InfoListener infoListener;
	protected VideoSizeListener videoSizeListener;

	/**
	 * Value of the system's logical CPU count (may be faster to call once and
	 * store the value)
	 */
	protected static int getCpuCount() {
		// The file holds a range such as "0-3", which gives 4. "0", a missing file, an empty file
		// or any other format gives 1.
		try {
			FileInputStream inf = new FileInputStream("/sys/devices/system/cpu/present");
			BufferedReader r = new BufferedReader(new InputStreamReader(inf, "ISO-8859-1"));
			try {
				String s = r.readLine();
				if (s.equals("0")) {
					return 1;
				}
				int dash = s.indexOf('-');
				if (dash > 0) {
					// Assumes the range starts at 0: "0-7" gives 7 + 1 = 8.
					int count = Integer.parseInt(s.substring(dash + 1));
					return count + 1;
				}
			} finally {
				r.close();
			}
		} catch (Exception e) {
			// ignore
		}
		return 1;
	}

	/**
	 * Evaluated once at class initialisation: 2048 with two or more CPUs, otherwise 1024.
	 */
	public static final int bufferSize = getCpuCount() >= 2 ? 2048 : 1024;

	/**
	 * Quick test to see if hardware supports NEON, based on /proc/cpuinfo.
	 */
	protected static boolean hasNeonSupport() {
		// Any read failure counts as no NEON.
		try {
			FileInputStream inf = new FileInputStream("/proc/cpuinfo");
			BufferedReader r = new BufferedReader(new InputStreamReader(inf, "ISO-8859-1"));
			try {
				String s = r.readLine();
				while (s != null) {
					if (s.startsWith("Processor")) {
						// A Processor line that does not name ARM ends the scan with false.
						if (!s.contains(" ARM")) {
							break;
						}
					} else if (s.startsWith("Features") && s.contains(" neon")) {
						return true;
					}
					s = r.readLine();
				}
			} finally {
				r.close();
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Set listener invoked when this MediaPlayer is able to start playback.
	 */
	public void setPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * Set listener invoked when this MediaPlayer reaches the end of playback.
	 */
	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * Set the call back for buffering events.
	 */
	public void setBufferingListener(BufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	/**
	 * Set listener invoked when the video changes size.
	 */
	public void setVideoSizeListener(VideoSizeListener listener) {
		videoSizeListener = listener;
	}

	/**
	 * Set listener invoked to report any errors.
	 */
	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Clears all listeners; subclasses also release their player here.
	 */
	public void clearListeners() {
		preparedListener = null;
		bufferingListener = null;
		completionListener = null;
		seekCompleteListener = null;
		errorListener = null;
		infoListener = null;
		videoSizeListener = null;
	}

	/**
	 * Sets the SurfaceHolder to use for displaying the video portion of this
	 * media player.
	 *
	 * @see android.media.MediaPlayer #setDisplay(SurfaceHolder)
	 */
	public abstract void setDisplay(SurfaceHolder sh);

	/**
	 * Sets the data source of the media file.
	 *
	 * @see android.media.MediaPlayer #setDataSource(String)
	 */
	public abstract void setDataSource(String path) throws IOException;

	/**
	 * Call this method to begin asynchronous prepare on the media player.
	 *
	 * @see android.media.MediaPlayer #prepareAsync()
	 */
	public abstract void prepareAsync();

	/**
	 * @see android.media.MediaPlayer #start()
	 */
	public abstract void start();

	/**
	 * @see android.media.MediaPlayer #pause()
	 */
	public abstract void pause();

	/**
	 * @see android.media.MediaPlayer #setScreenOnWhilePlaying(boolean)
	 */
	public abstract void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * @see android.media.MediaPlayer #reset()
	 */
	public abstract void reset();

	/**
	 * @see android.media.MediaPlayer #setAudioStreamType(int)
	 */
	public abstract void setAudioStreamType(int streamtype);

	/**
	 * @see android.media.MediaPlayer #getVideoWidth()
	 */
	public abstract int getVideoWidth();

	/**
	 * @see android.media.MediaPlayer #getVideoHeight()
	 */
	public abstract int getVideoHeight();

	/**
	 * @see android.media.MediaPlayer #isPlaying()
	 */
	public abstract boolean isPlaying();

	/**
	 * @see android.media.MediaPlayer #getCurrentPosition()
	 */
	public abstract int getCurrentPosition();

	/**
	 * @return Whether the application has access to the native library.
	 */
	public static boolean isNativeSupported() {
		return VegaMediaPlayer.isLibraryLoaded();
	}

	/**
	 * Checks if the requested impl is the hardware decoder.
	 */
	public static boolean isHardwareDecode(String impl) {
		// "soft..." names depend on the native hardware report. "safe" is never hardware. Any
		// other name maps to the framework player and counts as hardware. impl must not be null.
		if (impl.startsWith("soft")) {
			return VegaMediaPlayer.hasHardwareVideoCodec();
		}
		return !impl.equals("safe");
	}

	/**
	 * Configures the surface based on the decoder used.
	 */
	public static void configureSurface(String impl, SurfaceHolder holder) {
		// Software decoding draws RGBX_8888 into a normal surface, while hardware decoding uses
		// push buffers.
		if (isHardwareDecode(impl)) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			holder.setFormat(PixelFormat.RGBX_8888);
		}
	}

	/**
	 * Factory method choosing the player implementation by name.
	 */
	public static MediaPlayerBase create(Context context, String impl, Bundle options) throws AndroidException {
		// A caller's options Bundle is modified in place. Unknown names fall back to the framework
		// player.
		if (impl.equals("soft-v")) {
			if (options == null) {
				options = new Bundle();
			}
			options.putBoolean("video_accel", true);
			options.putBoolean("audio_accel", false);
			// This throws AndroidException when the native library did not load. It does not fall
			// back.
			return new VegaMediaPlayer(context, options);
		}

		if (impl.equals("soft-av")) {
			if (options == null) {
				options = new Bundle();
			}
			options.putBoolean("video_accel", true);
			options.putBoolean("audio_accel", true);
			return new VegaMediaPlayer(context, options);
		}

		if (impl.equals("safe")) {
			if (options == null) {
				options = new Bundle();
			}
			options.putBoolean("video_accel", false);
			options.putBoolean("audio_accel", false);
			return new VegaMediaPlayer(context, options);
		}

		return new FrameworkMediaPlayer();
	}

}

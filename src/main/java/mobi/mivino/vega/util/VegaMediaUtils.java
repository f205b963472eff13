/*
 * Loads optional native media libraries, decides once per process whether hardware acceleration
 * may be used, and prepares bitmaps for image views. checkHwAcceleration stores a testing flag in
 * the main preferences before loading the platform-specific hardware libraries and removes it
 * afterwards, so a flag still set on a later call disables acceleration and shows an error. The
 * bitmap helpers decode through a shared buffer, substitute a default resource, then stretch or
 * round and shadow the image to the view's layout size, recycling intermediates they own.
 * getStreamScheme picks a streaming URL scheme once and caches it.
 */
package mobi.mivino.vega.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.media.VegaMediaPlayer;

/**
 * Utility methods for media libraries and image handling.
 */
public class VegaMediaUtils {
	/**
	 * Cleared by the static initializer when the helper library fails to load; when false, no
	 * hardware library names are built and the native scheme probe is skipped.
	 */
	private static boolean nativeLoaded = true;
	/**
	 * Process-wide guard so the hardware library test in checkHwAcceleration runs at most once per
	 * process.
	 */
	private static boolean hwTestDone = false;
	/**
	 * Null until the first non-forced getStreamScheme call, then reused; an empty value means no
	 * streaming scheme.
	 */
	private static String cachedScheme = null;

	static {
		try {
			System.loadLibrary("vega-media-utils");
		} catch (Throwable e) {
			nativeLoaded = false;
		}
	}

	// android bitmap decode buffer - 64k
	private static final byte[] decodeBuffer = new byte[65536];

	// hw acceleration methods
	private static boolean loadHwLibraries(Context context) {
		// The player library must load first; the audio library's result is ignored, so only the
		// video library decides success.
		if (!VegaMediaPlayer.loadLibrary())
			return false;

		loadAudioLibrary(context);
		return loadVideoLibrary(context);
	}

	private static boolean loadAudioLibrary(Context context) {
		String libName = null;
		if (nativeLoaded) {
			// The name grows by suffixes: a NEON-capable device on SDK 10 gets
			// "vega-hw-audio-neon-9"; below SDK 9 the name becomes null and loading is skipped.
			libName = "vega-hw-audio";
			if (VegaUtils.isNeonSupported())
				libName += "-neon";
			if (Build.VERSION.SDK_INT >= 9)
				libName += "-9";
			else
				libName = null;
		}
		return loadLibrary(context, "vega-hw-audio", libName);
	}

	private static boolean loadVideoLibrary(Context context) {
		String libName = null;
		if (nativeLoaded) {
			libName = "vega-hw-video";
			if (VegaUtils.isNeonSupported())
				libName += "-neon";
			// Only SDK 8, 9 to 10 and 14 to 18 have a video variant: SDK 16 without NEON gives
			// "vega-hw-video-16", while SDK 12 or 19 gives null.
			if (Build.VERSION.SDK_INT == 8)
				libName += "-8";
			else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 10)
				libName += "-9";
			else if (Build.VERSION.SDK_INT == 14)
				libName += "-14";
			else if (Build.VERSION.SDK_INT == 15)
				libName += "-15";
			else if (Build.VERSION.SDK_INT == 16)
				libName += "-16";
			else if (Build.VERSION.SDK_INT == 17)
				libName += "-17";
			else if (Build.VERSION.SDK_INT == 18)
				libName += "-18";
			else
				libName = null;
		}
		return loadLibrary(context, "vega-hw-video", libName);
	}

	private static boolean loadLibrary(Context context, String name, String fileName) {
		boolean status = false;
		if (fileName == null) {
			Log.i("vega-media-utils", "skip " + name + " : not supported");
		} else {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Loads by full path from the lib folder under the app's data directory; on
				// Android mapLibraryName turns "vega-hw-video-16" into "libvega-hw-video-16.so".
				String path = info.applicationInfo.dataDir + "/lib/" + System.mapLibraryName(fileName);
				// A false result and a thrown error are both only logged and leave status false.
				if (jniLoadMediaLibrary(path)) {
					Log.i("vega-media-utils", "load " + name + " : succeed");
					status = true;
				} else
					Log.i("vega-media-utils", "skip " + name + " : load failed");
			} catch (Throwable e) {
				Log.i("vega-media-utils", "skip " + name + " : load failed", e);
			}
		}
		return status;
	}

	/**
	 * Synchronized because it reads and updates hwTestDone and the acceleration preferences as one
	 * step.
	 */
	public static synchronized boolean checkHwAcceleration(Context context, FragmentManager fm) {
		SharedPreferences prefs = SettingsManager.getMainPreferences(context);
		boolean testingMode = prefs.getBoolean("soft_acceleration_testing", false);
		boolean accelDisabled = prefs.getBoolean("soft_acceleration_disabled", false);
		boolean videoAccel = prefs.getBoolean("soft_video_accel", false);

		// Starts from the saved setting; when acceleration is already disabled, or the test
		// already ran in this process, no library is loaded.
		boolean result = !accelDisabled;
		if (accelDisabled)
			videoAccel = false;

		// testing flag still set: the previous hw test did not complete
		if (testingMode) {
			// A leftover flag forces everything off and reports the failure, through a dialog
			// fragment when a FragmentManager is given, otherwise through a plain AlertDialog.
			result = false;
			accelDisabled = true;
			videoAccel = false;
			if (fm != null) {
				try {
					// An IllegalStateException from showing the fragment is swallowed; the
					// preferences are still updated below.
					MessageDialog.newError(StringIds.title_hw_support_fail, StringIds.msg_hw_support_fail).show(fm, "video-hw-fail");
				} catch (IllegalStateException ex) {
					// ignore
				}
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setIcon(android.R.drawable.ic_dialog_alert).setTitle(StringIds.title_hw_support_fail).setMessage(StringIds.msg_hw_support_fail).show();
			}
		} else if (!accelDisabled && !hwTestDone) {
			hwTestDone = true;
			Editor e = prefs.edit();
			// commit writes synchronously, so the flag is stored before the libraries load; if
			// loading ends the process, the next call finds it still set.
			e.putBoolean("soft_acceleration_testing", true);
			e.commit();
			result = true;
			if (!loadHwLibraries(context)) {
				accelDisabled = true;
				result = false;
				videoAccel = false;
			}
			// the testing flag has to be cleared after every test
			testingMode = true;
		}

		// save disabled flag
		if (testingMode || accelDisabled != prefs.getBoolean("soft_acceleration_disabled", false) || videoAccel != prefs.getBoolean("soft_video_accel", false)) {
			// Runs after any test, otherwise only when a value differs from what is stored;
			// disabling acceleration also turns the audio setting off.
			Editor e = prefs.edit();
			e.remove("soft_acceleration_testing");
			e.putBoolean("soft_acceleration_disabled", accelDisabled);
			e.putBoolean("soft_video_accel", videoAccel);
			if (accelDisabled)
				e.putBoolean("soft_audio_accel", false);
			e.commit();
		}

		return result;
	}

	public static boolean setImageFromBytes(ImageView imageView, byte[] data, int defaultRes) {
		return setImageWithFallback(imageView, decodeBitmap(data), defaultRes);
	}

	public static boolean setImage(ImageView imageView, Bitmap bitmap) {
		final boolean status;
		if (bitmap != null) {
			status = true;
			imageView.setImageBitmap(bitmap);
		} else {
			status = false;
			imageView.setImageDrawable(null);
		}
		return status;
	}

	public static boolean setImageWithFallback(ImageView imageView, Bitmap bitmap, int defaultRes) {
		final boolean status;
		if (bitmap != null) {
			status = true;
			imageView.setImageBitmap(bitmap);
		} else {
			status = false;
			if (defaultRes != 0)
				imageView.setImageResource(defaultRes);
			else
				imageView.setImageDrawable(null);
		}
		return status;
	}

	/**
	 * Synchronized because every call shares the one 64 KB decodeBuffer as temporary storage;
	 * returns null for null data or when memory runs out.
	 */
	public static synchronized Bitmap decodeBitmap(byte[] data) {
		Bitmap bitmap = null;
		if (data != null) {
			try {
				Options opt = new Options();
				opt.inDither = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? false : true;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inTempStorage = decodeBuffer;
				// decodeByteArray itself returns null for data it cannot decode.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			} catch (OutOfMemoryError ex) {
				// ignore
			}
		}
		return bitmap;
	}

	/**
	 * The drawable's intrinsic size wins over the given size, and anything not positive becomes 1:
	 * a drawable without intrinsic size and a width of -1 gives a bitmap one pixel wide.
	 */
	public static Bitmap drawableToBitmap(Drawable d, int width, int height) {
		Bitmap bitmap;
		try {
			if (d.getIntrinsicWidth() > 0)
				width = d.getIntrinsicWidth();
			if (d.getIntrinsicHeight() > 0)
				height = d.getIntrinsicHeight();
			if (width <= 0)
				width = 1;
			if (height <= 0)
				height = 1;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			d.setBounds(0, 0, width, height);
			d.draw(canvas);
		} catch (OutOfMemoryError ex) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Shadow margin in pixels on each side and corner radius used by roundCorners.
	 */
	private static final int imageShadow = 2;
	private static final int imageRadius = 8;

	/**
	 * The decoded bitmap is owned here and recycled unless it is the one returned.
	 */
	public static Bitmap decodeToView(byte[] data, View target, int defaultRes) {
		Bitmap bmp = decodeBitmap(data);
		Bitmap result = scaleToView(bmp, target, defaultRes);
		if (bmp != null && bmp != result)
			bmp.recycle();
		return result;
	}

	/**
	 * Returns bmp, the default resource as a bitmap, or a copy stretched to the layout size, and
	 * null when bmp is null and defaultRes is 0. When a scaled copy is made the source is
	 * recycled, so callers must not use bmp afterwards; the bitmap the default resource shares is
	 * never recycled.
	 */
	public static Bitmap scaleToView(Bitmap bmp, View target, int defaultRes) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		Bitmap result = null;
		Bitmap temp = null;
		boolean shared = false;
		if (bmp != null) {
			// nothing
		} else if (defaultRes != 0) {
			// replace with default
			Resources res = target.getResources();
			Drawable d = res.getDrawable(defaultRes);
			if (d instanceof BitmapDrawable) {
				// optimize bitmap default
				bmp = ((BitmapDrawable) d).getBitmap();
				shared = true;
			} else {
				// convert drawable to bitmap - slower
				temp = drawableToBitmap(d, lp.width, lp.height);
				bmp = temp;
			}
		} else
			// return if nothing to do
			return null;

		// Scales only when both layout sizes are fixed; MATCH_PARENT and WRAP_CONTENT are
		// negative, so the bitmap comes back unscaled. A 300x200 image in a 120x80 view becomes
		// exactly 120x80.
		if (bmp != null && lp.width > 0 && lp.height > 0) {
			// simply scale the image w/o respecting aspect-ratio
			result = Bitmap.createScaledBitmap(bmp, lp.width, lp.height, true);
			// The default's bitmap belongs to the resource drawable, so it is not recycled here.
			if (result != bmp && !shared)
				bmp.recycle();
		} else {
			// nothing to scale
			result = bmp;
		}
		// Keeps the converted default alive only when it is the bitmap handed back.
		if (temp != null && temp != result)
			// release local bitmap refs
			temp.recycle();
		return result;
	}

	public static Bitmap decodeRoundedForView(byte[] data, View target, int defaultRes) {
		Bitmap bmp = decodeBitmap(data);
		Bitmap result = roundedBitmapForView(bmp, target, defaultRes);
		if (bmp != null && bmp != result)
			bmp.recycle();
		return result;
	}

	/**
	 * Unlike scaleToView, leaves the caller's bitmap alone; the rounded copy uses the layout size
	 * when both dimensions are positive, else the bitmap's own size, and a shared default bitmap
	 * is not recycled.
	 */
	public static Bitmap roundedBitmapForView(Bitmap bmp, View target, int defaultRes) {
		Bitmap temp = null;
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		if (bmp != null) {
			// nothing
		} else if (defaultRes != 0) {
			// replace with default
			Resources res = target.getResources();
			Drawable d = res.getDrawable(defaultRes);
			if (d instanceof BitmapDrawable) {
				// optimize bitmap default
				bmp = ((BitmapDrawable) d).getBitmap();
			} else {
				// convert drawable to bitmap - slower
				temp = drawableToBitmap(d, lp.width, lp.height);
				bmp = temp;
			}
		} else
			// return if nothing to do
			return null;

		Bitmap result = bmp;
		if (bmp != null) {
			if (lp.width > 0 && lp.height > 0)
				result = roundCorners(bmp, lp.width, lp.height);
			else
				result = roundCorners(bmp, bmp.getWidth(), bmp.getHeight());
		}
		if (temp != null && temp != result)
			// release local bitmap refs
			temp.recycle();
		return result;
	}

	public static Bitmap roundCorners(Bitmap bmp, int width, int height) {
		return roundCornersWithShadow(bmp, width, height, imageRadius, imageShadow);
	}

	public static Bitmap roundCornersWithShadow(Bitmap bmp, int width, int height, int radius, int shadow) {
		// Null passes straight through as null.
		return bmp == null ? bmp : roundCornersWithShadowEx(bmp, width, height, radius, shadow);
	}

	private static Bitmap roundCornersWithShadowEx(Bitmap bmp, int fullWidth, int fullHeight, int radius, int shadow) {
		// The image sits inside a margin of shadow pixels per side: a 100x100 target with shadow 2
		// gets a 96x96 rounded image.
		int width = fullWidth - shadow * 2;
		int height = fullHeight - shadow * 2;
		Bitmap t = null;
		Bitmap m = null;
		Bitmap fallback = bmp;
		try {
			// rounded image
			m = Bitmap.createBitmap(width, height, Config.ARGB_8888);

			// mask initialized
			Canvas c = new Canvas(m);
			Paint p = new Paint();

			// clear / init view
			c.drawColor(0);
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			// The source rect starts as the whole bitmap and is center-cropped to the target's
			// aspect ratio, comparing cross products instead of dividing.
			Rect sr = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dr = new Rect(0, 0, m.getWidth(), m.getHeight());
			RectF rf = new RectF(dr);

			// calculate display rect
			if (sr.right * dr.bottom >= dr.right * sr.bottom) {
				// chop horizontally
				int left = (sr.right - sr.bottom * dr.right / dr.bottom) / 2;
				// Example: a 200x100 source for a 96x96 target has 200*96 >= 96*100, so left =
				// (200 - 100*96/96)/2 = 50 and the middle 100x100 is used.
				sr.left += left;
				sr.right -= left;
			} else {
				// chop vertically
				int top = (sr.bottom - sr.right * dr.bottom / dr.right) / 2;
				sr.top += top;
				sr.bottom -= top;
			}

			// draw the mask
			p.setColor(0xFFFFFFFF);
			// Opaque rounded mask first; with SRC_IN the bitmap then keeps only the pixels inside
			// it.
			c.drawRoundRect(rf, radius, radius, p);
			p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			c.drawBitmap(bmp, sr, dr, p);

			// From here an out-of-memory error returns the rounded image without shadow; before
			// this point it returns the source bitmap.
			if (shadow != 0) {
				// the rounded image is complete from here on
				fallback = m;

				// temp image initialized
				t = Bitmap.createBitmap(fullWidth, fullHeight, Config.ARGB_8888);
				// Shifts the image by the shadow margin so it sits centered in the full-size
				// bitmap.
				dr.offset(shadow, shadow);
				rf = new RectF(dr);
				c = new Canvas(t);

				// clear temp
				c.drawColor(0);

				// draw shadow
				p.setColor(0xFF000000);
				// The shadow is blurred by the margin size and offset one pixel right and down,
				// drawn beneath the image.
				p.setShadowLayer(shadow, 1, 1, 0x60000000);
				p.setStyle(Style.FILL);
				p.setXfermode(null);
				c.drawRoundRect(rf, radius, radius, p);
				p.clearShadowLayer();

				// draw image
				p.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
				c.drawBitmap(m, null, dr, p);
			} else
				t = m;

			// draw a thin translucent border
			p.setColor(0x20FFFFFF);
			// The border goes on whichever canvas holds the final image, along the same rounded
			// outline.
			p.setStrokeWidth(1.5f);
			p.setStyle(Style.STROKE);
			p.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			c.drawRoundRect(rf, radius, radius, p);

			// The mask bitmap is freed only when a separate shadowed bitmap was made.
			if (m != t)
				m.recycle();
			return t;
		} catch (OutOfMemoryError ex) {
			// fall back to the last complete image
			return fallback;
		}
	}

	// check if a stream scheme is available for android links
	public static boolean isAndroidScheme() {
		// True unless the cached scheme is empty, as it is below SDK 9 when neither feature 4 nor
		// feature 5 is enabled.
		return getStreamScheme("android").length() > 0;
	}

	// get stream scheme for an url
	public static synchronized String getStreamScheme(String href) {
		String result;
		// Any href starting with "soft", or exactly "safe", gets "http" without touching the
		// cache.
		if (href.startsWith("soft") || href.equals("safe")) {
			// force software mode
			result = "http";
		} else {
			// First match wins: feature 4 gives "http", feature 5 "httplive", SDK below 9 none,
			// then "http" without the native library or on SDK 11 and up.
			if (cachedScheme == null) {
				// first call
				if (VegaFeature.isFeatureEnabled(4)) {
					// fixed to http - don't check - instant
					cachedScheme = "http";
				} else if (VegaFeature.isFeatureEnabled(5)) {
					// fixed to httplive - don't check - instant
					cachedScheme = "httplive";
				} else if (Build.VERSION.SDK_INT < 9) {
					// not supported by platform - don't check - instant
					cachedScheme = "";
				} else
					// check against the platform - slow, only on first time
					if (!nativeLoaded || Build.VERSION.SDK_INT >= 11) {
						// base it on platform spec
						cachedScheme = "http";
					} else {
						// Only SDK 9 and 10 with the helper library loaded reach the native probe;
						// its "*" answer is mapped to "httplive".
						cachedScheme = jniGetHttpLiveScheme(Build.VERSION.SDK_INT);
						if (cachedScheme.equals("*"))
							cachedScheme = "httplive";
					}
			}
			result = cachedScheme;
		}
		return result;
	}

	private static native boolean jniLoadMediaLibrary(String path);

	private static native String jniGetHttpLiveScheme(int sdkVersion);
}

/*
 * Wraps a native helper library, loaded once at class init, for CPU queries and Base64 decoding,
 * falling back to 0, false or the Java Base64Coder when it failed to load. It also makes a file
 * readable by others, by reflection on newer platforms and by chmod on older ones.
 */
package mobi.mivino.vega.util;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Various Android utility methods.
 */
public final class VegaUtils {
	private static boolean nativeAvailable = true;

	private static native int jniGetCpuFamily();

	private static native int jniGetCpuFeatures();

	private static native byte[] jniDecodeBase64(String in);

	// static constructor
	static {
		try {
			System.loadLibrary("vega-utils");
		} catch (Throwable ex) { // lib not loaded
			nativeAvailable = false;
		}
	}

	// specialized binary utils - use native if available

	public static int getCpuFamily() {
		// Without the native library the family is 0, so isNeonSupported returns false.
		return !nativeAvailable ? 0 : jniGetCpuFamily();
	}

	public static boolean hasCpuFeature(int flag) {
		return nativeAvailable && (jniGetCpuFeatures() & flag) != 0;
	}

	public static boolean isNeonSupported() {
		return getCpuFamily() == 1 && hasCpuFeature(4); // CPU_FEATURE_NEON
	}

	public static byte[] decodeBase64(String in) {
		return !nativeAvailable ? Base64Coder.decodeString(in) : jniDecodeBase64(in);
	}

	// set file world readable
	public static boolean setWorldReadable(File file) {
		boolean retValue = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// Reflective call of setReadable(true, false), readable by everyone rather than
				// only the owner; any exception leaves the result false.
				Method m = File.class.getMethod("setReadable", new Class[] { Boolean.TYPE, Boolean.TYPE });
				Object res = m.invoke(file, new Object[] { Boolean.TRUE, Boolean.FALSE });
				retValue = (Boolean) res;
			} catch (Exception ex) {
				Log.d("vega", "setFileWorldReadable - v9", ex);
			}
		} else {
			try {
				// Below Gingerbread runs chmod 644; only a zero exit status counts as success.
				Process p = Runtime.getRuntime().exec(new String[] { "/system/bin/chmod", "644", file.getAbsolutePath() });
				retValue = p.waitFor() != 0 ? false : true;
			} catch (Exception ex) {
				Log.d("vega", "setFileWorldReadable - v7", ex);
			}
		}
		return retValue;
	}

}

/*
 * Picks the app name and icon resources from feature flags, formats the installed package's
 * version string, compares dotted version strings and reads a raw resource as JSON. getVersionName
 * and compareVersions both go through parseVersionParts, which turns up to four dot-separated
 * numbers into an int array, with a fifth slot for a beta number when parse is set.
 */
package mobi.mivino.vega.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStreamReader;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.RawRes;
import mobi.mivino.vega.VegaFeature;

import org.json.JSONObject;

/**
 * Version numbers handling.
 */
public class AppVersion {

	// application name resource for the enabled features
	public static int getAppNameRes() {
		// With feature 2 on, feature 3 chooses the trial name over the free one; with feature 2
		// off the about name is used.
		return VegaFeature.isFeatureEnabled(2) ? VegaFeature.isFeatureEnabled(3) ? StringIds.app_name_trial : StringIds.app_name_free : StringIds.about_app_name;
	}

	// application icon resource for the enabled features
	public static int getAppIconRes() {
		return VegaFeature.isFeatureEnabled(2) && !VegaFeature.isFeatureEnabled(3) ? DrawableRes.ic_app_free : DrawableRes.ic_app;
	}

	public static String getVersionName(Context ctx, boolean parse) throws PackageManager.NameNotFoundException {
		// context package
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);

		// version
		int[] ver = parseVersionParts(pi.versionName, parse);
		String vername;
		if (ver == null) {
			vername = pi.versionName; // unknown pattern
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 3; i >= 0; i--) {
				int v = ver[i];
				if (sb.length() > 0 || v > 0 || i <= 1) {
					if (sb.length() > 0)
						sb.insert(0, '.');
					sb.insert(0, v);
				}
			}
			if (parse && ver[4] > 0)
				sb.append(" beta").append(ver[4]);
			vername = sb.toString();
		}

		return vername;
	}

	private static int[] parseVersionParts(String version, boolean parse) {
		String[] components = version.split("\\.");
		int[] digits = new int[parse ? 5 : 4];
		try {
			for (int i = 0; i < components.length && i < digits.length; i++) {
				int n = Integer.parseInt(components[i]);
				// In parse mode a part above 100 after the first bumps the previous part and
				// leaves its remainder as the beta number: "1.2.103" yields {1,3,0,0,3}, shown as
				// "1.3 beta3".
				if (parse && i > 0 && n > 100) {
					digits[i - 1]++;
					n -= 100;
					digits[4] = n;
				} else
					digits[i] = n;
			}
		} catch (Exception ex) {
			// A non-numeric part, as in "1.2a", makes the whole result null.
			digits = null;
		}
		return digits;
	}

	/**
	 * Returns the difference of the first unequal part, so only its sign is meaningful: "1.10"
	 * against "1.9" gives 1. Missing parts count as zero, so "1.2" equals "1.2.0"; null or
	 * unparsable input also gives 0.
	 */
	public static int compareVersions(String left, String right) {
		if (left != null && right != null) {
			int[] digitsLeft = parseVersionParts(left, false);
			int[] digitsRight = parseVersionParts(right, false);

			if (digitsLeft != null && digitsRight != null) {
				// have valid values
				for (int i = 0; i < 4; i++) {
					int n = digitsLeft[i] - digitsRight[i];
					if (n != 0)
						return n;
				}
				// equal
				return 0;
			} else
				// no valid info
				return 0;
		} else
			// no valid info
			return 0;
	}

	/**
	 * Reads the whole resource as UTF-8 in 8192-char chunks; any failure, from a missing resource
	 * to invalid JSON, yields an empty object, so callers cannot tell failure from an empty
	 * document.
	 */
	public static JSONObject readJsonResource(Context ctx, int id) {
		try {
			InputStreamReader in = new InputStreamReader(ctx.getResources().openRawResource(id), "UTF-8");
			StringBuilder sb = new StringBuilder(8192);
			try {
				char[] buffer = new char[8192];
				for (;;) {
					int n = in.read(buffer);
					if (n == -1)
						break;
					sb.append(buffer, 0, n);
				}
			} finally {
				in.close();
			}

			String json = sb.toString();
			return new JSONObject(json);
		} catch (Exception ex) {
			return new JSONObject();
		}
	}

	public static JSONObject loadServerVersion(Context ctx) {
		return readJsonResource(ctx, RawRes.server_version);
	}
}

package android.app.wallpaper;

/**
 * Robolectric 4.18's ShadowWallpaperManager names this SDK 36 type in its method signatures; the SDK 35
 * android-all on the test classpath lacks it (robolectric#11520), so WallpaperManager could not load in
 * tests without it. Never used.
 */
public final class WallpaperDescription {
}

/*
 * Stand-in, for the tests only, for a class of Android 16 that Robolectric 4.18.1's
 * WallpaperManager shadow names in its method signatures. The SDK 35 platform that the tests run
 * on lacks it, and without it WallpaperManager cannot load under Robolectric. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in a method signature, so
 * WallpaperManager cannot load under SDK 35 without it. Nothing uses it.
 */
public final class WallpaperDescription {
}

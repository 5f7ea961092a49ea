package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which Android 15
 * lacks; without it the shadow can't load and no wallpaper can be set under the host.
 */
public final class WallpaperDescription {
}

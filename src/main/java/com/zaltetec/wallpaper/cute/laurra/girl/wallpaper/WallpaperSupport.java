package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.os.Build;

public class WallpaperSupport {

  /**
   * True where the platform has no WallpaperManager (before API 5).
   */
  public static boolean isUnsupported() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
  }
}

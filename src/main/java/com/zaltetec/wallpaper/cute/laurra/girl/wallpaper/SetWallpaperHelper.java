package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.app.Activity;
import android.content.Intent;

public class SetWallpaperHelper {

  /**
   * Every platform takes the "Set as" (ACTION_ATTACH_DATA) chooser: it exists since API 1.
   */
  public static boolean supportsAttachData() {
    return true;
  }

  /**
   * No fallback screen ships with this app, so the screens set the wallpaper themselves.
   */
  public static boolean hasFallback() {
    return false;
  }

  /**
   * Opens the system wallpaper picker.
   */
  public static void showFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}

package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper.ads;

/**
 * Where a banner is shown.
 */
public enum AdPlacement {
  CONTENT
}

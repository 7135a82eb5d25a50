package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltetec.wallpaper.cute.laurra.girl.wallpaper.ads.AdPlacement;

import adnetwork.BannerView;

/**
 * Puts a banner for a placement into a screen's ad layout.
 */
public class AdBanner {

  /**
   * Replaces the banner already in the layout, so loading again never shows two.
   */
  public static void load(Activity activity, LinearLayout layout, AdPlacement placement) {
    layout.removeAllViews();
    layout.addView(new BannerView(activity),
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }
}

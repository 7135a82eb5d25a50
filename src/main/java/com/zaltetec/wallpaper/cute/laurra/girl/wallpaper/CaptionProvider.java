package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows and hides the photo captions, faded or at once; one instance for the app.
 */
public class CaptionProvider {

  private static CaptionProvider instance;

  private final long fadeMillis;

  private CaptionProvider(Context context) {
    fadeMillis = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
  }

  public static synchronized CaptionProvider getInstance(Context context) {
    if (instance == null) {
      instance = new CaptionProvider(context.getApplicationContext());
    }
    return instance;
  }

  public void setCaptionVisible(View caption, boolean visible, boolean animate) {
    if (animate && visible != (caption.getVisibility() == View.VISIBLE)) {
      // a view with a running animation is still drawn while hidden, so the fade-out shows
      AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
      fade.setDuration(fadeMillis);
      caption.startAnimation(fade);
    }
    caption.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}

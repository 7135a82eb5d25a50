package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo pager; while activeView is set, that page view handles the gesture itself and the
 * pager does not intercept it.
 */
public class PhotoViewPager extends ViewPager {

  public View activeView;

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return activeView == null && super.onInterceptTouchEvent(ev);
  }
}

package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the layout's toolbar as the action bar,
 * navigates up to the first parent class and calls onDelayedAdLoad once the screen is up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  /**
   * A parent is reachable when one of the screen's parent class names is an activity of this app.
   */
  public static class ParentChecker {
    public boolean isParentReachable(AndromoActivity activity, String themeName) {
      for (String className : activity.getParentClassNamesArray()) {
        try {
          activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
          return true;
        } catch (PackageManager.NameNotFoundException e) {
          // not an activity of this app; try the next name
        }
      }
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();
    if (isToolbarEnabled()) {
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }
    // runs once the decor view is attached, that is after the screen is up
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        onDelayedAdLoad();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
      up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(up);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected void setToolbarTitle(int titleResId) {
    setTitle(titleResId);
  }

  protected abstract void setContentView();

  public void onDelayedAdLoad() {
  }

  protected boolean isParentReachable() {
    return false;
  }

  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  public String[] getParentClassNamesArray() {
    return new String[0];
  }

  protected String getActivityTypeForAnalytics() {
    return "Activity";
  }

  protected String getActivityTitleForAnalytics() {
    return String.valueOf(getTitle());
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }
}

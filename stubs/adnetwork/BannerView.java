/*
 * Stand-in for an ad network's banner view: no ad network is part of this project. It shows a
 * plain solid bar with the word "Ad" where a banner would be.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

  public BannerView(Context context) {
    super(context);
    setText("Ad");
    setGravity(Gravity.CENTER);
    setTextColor(Color.WHITE);
    setBackgroundColor(Color.DKGRAY);
    setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
  }
}

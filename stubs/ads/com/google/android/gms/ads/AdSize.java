// Stand-in for the ads SDK, which cannot be had here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public class AdSize {
  private final int width;
  private final int height;

  AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** A banner as wide as asked (dp), 15% of the screen's height tall, kept within 50 to 90 dp. */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    Configuration configuration = context.getResources().getConfiguration();
    return new AdSize(width, Math.max(50, Math.min(90, configuration.screenHeightDp * 15 / 100)));
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}

// Stand-in for the ads SDK, which cannot be had here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A plain grey box of the ad's size once an ad is loaded. */
public class AdView extends View {
  private String adUnitId;
  private AdSize adSize;
  private boolean loaded;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public AdSize getAdSize() {
    return adSize;
  }

  public void loadAd(AdRequest request) {
    loaded = true;
    setBackgroundColor(Color.LTGRAY);
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!loaded) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(Math.round(adSize.getWidth() * density),
        Math.round(adSize.getHeight() * density));
  }
}

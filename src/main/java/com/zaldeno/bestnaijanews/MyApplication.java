package com.zaldeno.bestnaijanews;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.util.Map;

/**
 * Starts the ads SDK when the process starts; the status callback only logs each adapter.
 */
public class MyApplication extends P.b_2 {

  /**
   * The {@link AppOpenManager} loads and shows app open ads.
   */
  private static AppOpenManager appOpenManager;

  @Override
  public void onCreate() {
    super.onCreate();
    // Initialize the Mobile Ads SDK.
    MobileAds.a(this, new N0.c_2() {
      @Override
      public void a(N0.b_2 initializationStatus) {
        Map<String, N0.a_2> statusMap = initializationStatus.a();
        for (String adapterClass : statusMap.keySet()) {
          N0.a_2 status = statusMap.get(adapterClass);
          Log.d("Best_Naija_News",String.format(
                  "Adapter name: %s, Description: %s, Latency: %d",
                  adapterClass, status.getDescription(), status.a()));
        }
      }
    });
    // Held in a static field so the manager and its lifecycle registrations last as long as the
    // process.
    appOpenManager = new AppOpenManager(this);
  }
}

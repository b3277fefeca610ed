/*
 * Application entry point that starts the mobile ads SDK and logs each ad adapter's status once
 * initialization completes. It also creates the AppOpenManager, which registers itself for
 * activity and process lifecycle events.
 */
package com.zaldeno.bestnaijanews;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class MyApplication extends androidx.multidex.MultiDexApplication {

  /**
   * The {@link AppOpenManager} loads and shows app open ads.
   */
  private static AppOpenManager appOpenManager;

  @Override
  public void onCreate() {
    super.onCreate();
    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        // Logs one debug line per adapter, giving its description and latency.
        for (String adapterClass : statusMap.keySet()) {
          AdapterStatus status = statusMap.get(adapterClass);
          Log.d("Best_Naija_News",String.format(
                  "Adapter name: %s, Description: %s, Latency: %d",
                  adapterClass, status.getDescription(), status.getLatency()));
        }
      }
    });
    // The static field holds the manager for the life of the process.
    appOpenManager = new AppOpenManager(this);
  }
}

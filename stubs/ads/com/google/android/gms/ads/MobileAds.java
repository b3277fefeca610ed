// Stand-in for the ads SDK, which cannot be had here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
  /** Reports one adapter, this stand-in, as ready. */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(
        MobileAds.class.getName(), new AdapterStatus("Ads stand-in ready", 0))));
  }
}

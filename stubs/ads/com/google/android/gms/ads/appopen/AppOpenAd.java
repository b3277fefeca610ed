// Stand-in for the ads SDK, which cannot be had here: only the members the app calls.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An app-open ad that is a plain dialog over the activity. */
public class AppOpenAd {
  private FullScreenContentCallback callback;

  public abstract static class AppOpenAdLoadCallback {
    public void onAdLoaded(AppOpenAd ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
  }

  /** Answers on the main thread, as the SDK does, with a loaded ad. */
  public static void load(Context context, String adUnitId, AdRequest request, int orientation,
      final AppOpenAdLoadCallback loadCallback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        loadCallback.onAdLoaded(new AppOpenAd());
      }
    });
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    new AlertDialog.Builder(activity)
        .setMessage("Ad")
        .setPositiveButton("Close", null)
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            callback.onAdDismissedFullScreenContent();
          }
        })
        .show();
    callback.onAdShowedFullScreenContent();
  }
}

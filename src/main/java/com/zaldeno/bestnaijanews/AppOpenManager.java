package com.zaldeno.bestnaijanews;

import H0.l_2;
import H0.m_2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.k_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

import java.util.Date;

/**
 * Registered both for process lifecycle events and for every activity's callbacks, so it learns
 * when the app comes to the foreground and which activity to draw over.
 */
public class AppOpenManager implements k_2, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the showing flag is shared by every instance.
     */
    private static boolean isShowingAd = false;

    private J0.a_2 appOpenAd = null;
    private J0.a_2.a_3 loadCallback;
    private final MyApplication myApplication;
    /**
     * Zero until the first load succeeds.
     */
    private long loadTime = 0;

    private Activity currentActivity;

    /** Constructor. */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        u_2.n().t().a(this);
    }

    public void loadAd() {
        // Skips a new request while a fresh ad is held, so repeated foregrounding does not pile up
        // loads.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new J0.a_2.a_3() {

                    @Override
                    public void a(m_2 loadAdError) {
                        super.a(loadAdError);
                    }
                    @Override
                    public void b(J0.a_2 ad) {
                        super.b(ad);
                        // The ad and its load time are set together; the freshness check depends
                        // on both.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        H0.g_2 request = createAdRequest();
        J0.a_2.b(
                myApplication, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, 1, loadCallback);
    }

    private H0.g_2 createAdRequest() {
        return new H0.g_2.a_2().g();
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable even though the reference is still
        // held.
        return appOpenAd != null && wasLoadTimeWithinHours(4);
    }

    private boolean wasLoadTimeWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example: four hours is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 14,400,001 ms ago
        // fails this check.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            l_2 fullScreenContentCallback =
                    new l_2() {
                        @Override
                        public void b() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            // Preloads the next ad right after dismissal so one is ready at the
                            // next foreground.
                            loadAd();
                        }

                        @Override
                        public void c(H0.b_2 adError) {}

                        @Override
                        public void e() {
                            // Called when fullscreen content is shown.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.c(fullScreenContentCallback);
            // Drawn over whichever activity last started or resumed.
            appOpenAd.d(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // A miss still starts a load so a later foreground can show an ad.
            loadAd();
        }
    }

    @s_2(androidx.lifecycle.g_2.a_2.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracked on both start and resume so the reference follows the visible activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropped so the manager does not keep a destroyed activity.
        currentActivity = null;
    }
}

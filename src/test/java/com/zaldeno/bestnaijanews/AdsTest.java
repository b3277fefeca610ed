/*
 * Drives MainActivity through background and foreground cycles under Robolectric. It checks the
 * banner's ad unit and adaptive size, and that the app-open ad is shown only when one is loaded
 * and still fresh. Each cycle stops the activity, lets the main looper pass the process-lifecycle
 * delay, then restarts it. The ads appear as alert dialogs, counted through ShadowDialog. The ad
 * manager's private state is read and changed by reflection.
 */
package com.zaldeno.bestnaijanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

/** The banner, and the app-open ad shown when the app comes back to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

  private static void backgroundAndForeground(ActivityController<MainActivity> controller) {
    // Pause comes before stop, the same order the activity goes through when it leaves the screen.
    controller.pause().stop();
    // The process counts as stopped only after lifecycle-process's delay.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    controller.restart().resume();
    // Runs the work the return to the foreground queued, such as showing the ad.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void closeAd() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the dismissal's callbacks run before the next step.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bannerLoadsAndAppOpenAdShowsAtForeground() throws Exception {
    // Registers the process lifecycle owner that the app-open manager observes; without it no
    // foreground event reaches the manager.
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    ActivityController<MainActivity> controller = TestSupport.launch(new Intent());
    MainActivity activity = controller.get();
    FrameLayout bannerBox = activity.findViewById(R.id.ad_view_container);
    AdView banner = (AdView) bannerBox.getChildAt(0);
    assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    // The ad width in dp is the screen width divided by density; for example, 1080 px at density
    // 2.625 gives 411.
    assertEquals((int) (metrics.widthPixels / metrics.density), banner.getAdSize().getWidth());
    // The measured height is the ad size's dp height converted to pixels and rounded.
    banner.measure(0, 0);
    assertEquals(Math.round(banner.getAdSize().getHeight() * metrics.density),
        banner.getMeasuredHeight());

    // The first foreground found no ad and loaded one; the next shows it, and not a second one.
    assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    backgroundAndForeground(controller);
    AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(ad.isShowing());
    backgroundAndForeground(controller);
    // Still one dialog: a second foreground shows nothing while no new ad has loaded.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    // Closing it loads the next.
    closeAd();
    backgroundAndForeground(controller);
    assertEquals(2, ShadowDialog.getShownDialogs().size());

    closeAd();
    Field managerField = MyApplication.class.getDeclaredField("appOpenManager");
    managerField.setAccessible(true);
    AppOpenManager manager = (AppOpenManager) managerField.get(null);
    assertTrue(manager.isAdAvailable());
    Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
    loadTime.setAccessible(true);
    // Moves the load time to one millisecond more than four hours (4 × 3,600,000 ms) before now,
    // so the ad counts as expired.
    loadTime.setLong(manager, new Date().getTime() - 4 * 3_600_000L - 1);
    assertFalse(manager.isAdAvailable());
    backgroundAndForeground(controller);
    // No third dialog: an expired ad is not shown.
    assertEquals(2, ShadowDialog.getShownDialogs().size());
  }
}

/*
 * Covers MainActivity's side screens and one-time actions under Robolectric. These are the
 * preferences SettingsActivity writes, the share provider and menu targets, and the about screen's
 * feedback link. They also include the notification channel and permission request, the snackbar
 * that leads to the app's system settings, and the shortcut broadcast sent on first use. Most
 * tests start MainActivity through TestSupport.launch and read what it started from its shadow.
 */
package com.zaldeno.bestnaijanews;

import static com.zaldeno.bestnaijanews.TestSupport.launch;
import static com.zaldeno.bestnaijanews.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Settings, menu, about, notification permission, shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void settingsStoreTheKeysThePushServiceReads() {
    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    EditTextPreference hours = (EditTextPreference) settings.findPreference("newsTime");
    SwitchPreference notify = (SwitchPreference) settings.findPreference("notifyEnable");
    assertTrue(notify.isChecked());
    // setText and setChecked persist straight away, so the shared preferences can be read right
    // after.
    hours.setText("3");
    notify.setChecked(false);
    assertEquals("3", prefs().getString("newsTime", null));
    assertFalse(prefs().getBoolean("notifyEnable", true));
  }

  @Test
  public void menuItemsShareAndOpenTheirPages() throws Exception {
    // Granted, so the launch makes no permission request.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    MainActivity activity = launch(new Intent()).get();
    ShadowActivity shadow = shadowOf(activity);
    assertNotNull(MenuItemCompat.getActionProvider(shadow.getOptionsMenu().findItem(R.id.action_share)));
    // The share provider keeps its intent in appcompat's package-private chooser model.
    Method model = Class.forName("androidx.appcompat.widget.ActivityChooserModel")
        .getDeclaredMethod("get", Context.class, String.class);
    model.setAccessible(true);
    // share_history.xml is the share provider's default history file name, and it selects that
    // provider's chooser model.
    Object chooser = model.invoke(null, activity, "share_history.xml");
    Method getIntent = chooser.getClass().getDeclaredMethod("getIntent");
    getIntent.setAccessible(true);
    // Reads back the intent the activity handed to the share provider.
    Intent share = (Intent) getIntent.invoke(chooser);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/plain", share.getType());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Sleekest news App"));

    // Each menu click starts one activity, and getNextStartedActivity removes it, so every check
    // sees only its own click's intent.
    shadow.clickMenuItem(R.id.action_about);
    assertEquals(AboutZaldeNo.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    shadow.clickMenuItem(R.id.action_developer);
    assertEquals("http://play.google.com/store/apps/developer?id=ExampleDeveloper",
        shadow.getNextStartedActivity().getDataString());
    shadow.clickMenuItem(R.id.action_rate);
    assertEquals("market://details?id=com.example.bestnaijanews",
        shadow.getNextStartedActivity().getDataString());
    shadow.clickMenuItem(R.id.action_settings);
    assertEquals(SettingsActivity.class.getName(),
        shadow.getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aboutShowsAFeedbackLinkThatOpens() {
    AboutZaldeNo about = Robolectric.setupActivity(AboutZaldeNo.class);
    TextView feedback = about.findViewById(R.id.feedback);
    // LinkMovementMethod is what lets the URL span in a TextView react to clicks.
    assertTrue(feedback.getMovementMethod() instanceof LinkMovementMethod);
    URLSpan[] links = ((Spanned) feedback.getText()).getSpans(0, feedback.length(), URLSpan.class);
    // Clicking the first span starts a view intent for its URL.
    links[0].onClick(feedback);
    assertEquals("http://facebook.example/DeveloperPage",
        shadowOf(about).getNextStartedActivity().getDataString());
  }

  @Test
  public void notificationPermissionIsAskedAndARefusalToasts() {
    MainActivity activity = launch(new Intent()).get();
    // Launching creates the news notification channel.
    assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("news_channel"));
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    // The refusal comes back with the same request code the activity asked with.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Enable Notifications to receive Updates on Exchange rates and News",
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void refusedBeforeTheSnackbarOpensTheAppSettings() {
    // With a rationale due, the activity shows a snackbar.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.POST_NOTIFICATIONS, true);
    MainActivity activity = launch(new Intent()).get();
    // Lets the snackbar's show run on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals("Notification blocked", text.getText().toString());
    activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The settings screen opens for this app's own package.
    assertEquals("package:com.zaldeno.bestnaijanews", settings.getDataString());
  }

  private long shortcutBroadcasts() {
    // Counts the broadcasts that carry the launcher's install-shortcut action.
    return shadowOf(app).getBroadcastIntents().stream()
        .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
  }

  @Test
  public void shortcutOnceAndResumeClearsNotifications() {
    launch(new Intent());
    assertEquals(1, shortcutBroadcasts());
    assertFalse(prefs().getBoolean("first use", true));
    // The first launch cleared the "first use" flag, so this second launch sends no further
    // shortcut broadcast.
    ActivityController<MainActivity> second = launch(new Intent());
    assertEquals(1, shortcutBroadcasts());

    NotificationManager manager = app.getSystemService(NotificationManager.class);
    // Posts a notification directly, so the test can see the resume clear it.
    manager.notify(7, new Notification());
    // A pause and resume alone, without a new launch, cancels the posted notification.
    second.pause().resume();
    assertEquals(0, shadowOf(manager).size());
  }
}

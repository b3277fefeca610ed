/*
 * Checks the ways MainActivity opens an article: tapping a list row, or the content, link and
 * title extras of a launch or new intent. Each of these starts ShowWeb with the same three extras,
 * and ShowWeb then loads the HTML into its WebView with the link as base. TestSupport.launch
 * supplies the activity, whose first row is the "Budget passed" article. Two more cases check the
 * update prompt against the intent's appVersionCode.
 */
package com.zaldeno.bestnaijanews;

import static com.zaldeno.bestnaijanews.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;


/** Reading an article from the list or a notification, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

  @Before
  public void allowNotifications() {
    // Granted up front, so no permission request gets in the way of these tests.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.POST_NOTIFICATIONS);
  }

  private static void assertOpensArticle(MainActivity activity, String content, String link,
      String title) {
    // getNextStartedActivity also removes the intent, so each call checks the next activity
    // started.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShowWeb.class.getName(), intent.getComponent().getClassName());
    assertEquals(content, intent.getStringExtra("content"));
    assertEquals(link, intent.getStringExtra("link"));
    assertEquals(title, intent.getStringExtra("title"));
  }

  @Test
  public void tappingARowShowsThatArticle() {
    MainActivity activity = launch(new Intent()).get();
    TestSupport.firstRow(activity).performClick();
    // peek leaves the intent in place for assertOpensArticle, which then removes it.
    Intent intent = shadowOf(activity).peekNextStartedActivity();
    assertOpensArticle(activity, "<p>Budget passed</p>", "http://127.0.0.1/Budget-passed",
        "Budget passed");

    ShowWeb showWeb = Robolectric.buildActivity(ShowWeb.class, intent).setup().get();
    assertEquals("Budget passed", showWeb.getTitle().toString());
    // ShowWeb sets the WebView itself as its content, so it is the first child of
    // android.R.id.content.
    ViewGroup content = showWeb.findViewById(android.R.id.content);
    ShadowWebView.LoadDataWithBaseURL shown =
        shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
    assertEquals("<p>Budget passed</p>", shown.data);
    assertEquals("http://127.0.0.1/Budget-passed", shown.baseUrl);
  }

  @Test
  public void notificationExtrasOpenTheArticleAtStartAndAsANewIntent() {
    Intent fromNotification = new Intent().putExtra("content", "<p>Rain</p>")
        .putExtra("link", "http://127.0.0.1/rain").putExtra("title", "Rain in Lagos");
    ActivityController<MainActivity> controller = launch(fromNotification);
    assertOpensArticle(controller.get(), "<p>Rain</p>", "http://127.0.0.1/rain", "Rain in Lagos");

    // The same intent with a changed title; the started activity must carry the new extras, not
    // those of the launch.
    controller.newIntent(fromNotification.putExtra("title", "Flood in Lagos"));
    assertOpensArticle(controller.get(), "<p>Rain</p>", "http://127.0.0.1/rain", "Flood in Lagos");
  }

  @Test
  public void newerVersionCodePromptsForTheUpdate() {
    // A code of 13 shows the prompt, and the next test shows that 12 does not.
    MainActivity activity = launch(new Intent().putExtra("appVersionCode", "13")).get();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Update Found!", shadowOf(prompt).getTitle().toString());
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the click's posted work before the started activity is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.example.bestnaijanews", store.getDataString());
  }

  @Test
  public void sameVersionCodeShowsNoPrompt() {
    launch(new Intent().putExtra("appVersionCode", "12"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}

/*
 * Tests the article feed against a local HTTP backend that serves the mutable served list and
 * records each asked date in askedDates. Each test starts from an empty static list and points the
 * app at the backend through the "backendUrl" preference. TestSupport.save seeds the saved list
 * and its date, and offline() cuts connectivity. The cases cover the first fetch behind a progress
 * dialog, merging newer articles over a saved list, pull to refresh, trimming to 500 and a failing
 * backend.
 */
package com.zaldeno.bestnaijanews;

import static com.zaldeno.bestnaijanews.TestSupport.article;
import static com.zaldeno.bestnaijanews.TestSupport.await;
import static com.zaldeno.bestnaijanews.TestSupport.offline;
import static com.zaldeno.bestnaijanews.TestSupport.prefs;
import static com.zaldeno.bestnaijanews.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first fetch, the saved list and pull to refresh, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
  private final long now = System.currentTimeMillis();
  /**
   * Shared with the backend, so articles added during a test are served on the next request.
   */
  private final List<Article> served = new ArrayList<>();
  private NewsBackendStandIn backend;

  @Before
  public void setUp() throws Exception {
    MainActivity.articles = new ArrayList<>();
    backend = new NewsBackendStandIn(served);
    prefs().edit().putString("backendUrl", backend.rootUrl()).commit();
  }

  @After
  public void tearDown() {
    backend.stop();
  }

  private static List<String> titles() {
    List<String> titles = new ArrayList<>();
    for (Article article : MainActivity.articles) {
      titles.add(article.title);
    }
    return titles;
  }

  @Test
  public void firstLaunchFetchesBehindADialogAndSaves() throws Exception {
    // Only two titles are expected, so the backend's reply to the first fetch leaves out "Too
    // old".
    served.addAll(Arrays.asList(article("Too old", now - 889032704L - 60_000),
        article("Earlier", now - 2000), article("Latest", now - 1000)));
    Robolectric.buildActivity(MainActivity.class).setup();
    ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals("Please Wait...", shadowOf(dialog).getMessage().toString());
    await(() -> !dialog.isShowing());
    assertEquals(Arrays.asList("Latest", "Earlier"), titles());
    assertTrue(prefs().getString("MyList", "").contains("Latest"));
    // After a successful fetch, mydate holds a value no earlier than the test's start.
    assertTrue(prefs().getLong("mydate", 0) >= now);
  }

  @Test
  public void firstLaunchOfflineToastsAndClosesTheDialog() {
    offline();
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // While offline the app sends no request at all.
    assertTrue(backend.askedDates.isEmpty());
  }

  @Test
  public void savedListShowsAndNewerArticlesGoOnTop() throws Exception {
    save(Arrays.asList(article("Saved", now - 10_000)), now - 5000);
    // Only "Newer" is dated after the saved date now - 5000; the article dated now - 7000 is
    // filtered out.
    served.addAll(Arrays.asList(article("Before the save", now - 7000), article("Newer", now - 1000)));
    Robolectric.buildActivity(MainActivity.class).create();
    assertTrue(titles().contains("Saved"));
    await(() -> MainActivity.articles.size() == 2);
    assertEquals(Arrays.asList("Newer", "Saved"), titles());
    // The fetch asks for articles newer than the saved date.
    assertEquals(Arrays.asList(now - 5000), backend.askedDates);
  }

  @Test
  public void refreshAddsNewArticlesOnTopAndStopsTheSpinner() throws Exception {
    save(Arrays.asList(article("Saved", now - 10_000)), now - 5000);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    await(() -> backend.askedDates.size() == 1);
    // Dated a minute ahead, so it is newer than any date the first fetch could have stored.
    served.add(article("Fresh", System.currentTimeMillis() + 60_000));
    SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
    swipe.setRefreshing(true);
    activity.onRefresh();
    await(() -> !swipe.isRefreshing());
    assertEquals(Arrays.asList("Fresh", "Saved"), titles());

    offline();
    swipe.setRefreshing(true);
    activity.onRefresh();
    // Offline, the spinner stops at once and no request is sent, so askedDates keeps the launch
    // fetch and the online refresh.
    assertFalse(swipe.isRefreshing());
    assertEquals(2, backend.askedDates.size());
  }

  @Test
  public void overFiveHundredAndOneTheListKeepsTheNewestFiveHundred() throws Exception {
    List<Article> saved = new ArrayList<>();
    for (int i = 0; i < 501; i++) {
      saved.add(article("Saved " + i, now - 10_000 - i));
    }
    save(saved, now - 5000);
    served.add(article("Newer", now - 1000));
    Robolectric.buildActivity(MainActivity.class).setup();
    // Waits until the list is no longer the 501 saved entries.
    await(() -> MainActivity.articles.size() != 501);
    assertEquals(500, MainActivity.articles.size());
    assertEquals("Newer", titles().get(0));
    // 501 saved articles plus one new one make 502, and keeping 500 drops the two oldest, Saved
    // 499 and Saved 500. Saved 498 is then the last entry.
    assertEquals("Saved 498", titles().get(499));
  }

  @Test
  public void failingBackendLeavesTheListAndClearsDialogAndSpinner() throws Exception {
    // Stopping the backend first makes every request fail.
    backend.stop();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
    SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
    swipe.setRefreshing(true);
    activity.onRefresh();
    await(() -> !swipe.isRefreshing());
    // Nothing was saved and nothing was fetched, so the list stays empty.
    assertTrue(MainActivity.articles.isEmpty());
  }
}

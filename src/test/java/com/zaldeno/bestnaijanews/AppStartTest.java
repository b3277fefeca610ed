/*
 * Checks the app's start as a single path. The Application subclass is installed and logs, and the
 * app-open manager is registered on the process lifecycle. Launching MainActivity then fetches
 * from a local HTTP backend, whose address is written to preferences under "backendUrl"
 * beforehand. The test polls with await until both articles arrive, then inspects the first row,
 * the swipe layout, the banner, the action bar and the options menu.
 */
package com.zaldeno.bestnaijanews;

import static com.zaldeno.bestnaijanews.TestSupport.article;
import static com.zaldeno.bestnaijanews.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's start: the launcher starts the list screen, filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsTheListScreen() throws Exception {
    long now = System.currentTimeMillis();
    // The two articles are two seconds and one second old, so the one dated now - 1000 is the
    // newer.
    NewsBackendStandIn backend = new NewsBackendStandIn(Arrays.asList(
        article("Rain in Lagos", now - 2000), article("Budget passed", now - 1000)));
    TestSupport.prefs().edit().putString("backendUrl", backend.rootUrl()).commit();
    // Empties the static list, which an earlier test in the same process may have filled.
    MainActivity.articles = new ArrayList<>();
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    assertTrue(ShadowLog.getLogsForTag("Best_Naija_News").get(0).msg.startsWith("Adapter name:"));
    // The AppOpenManager watches the process's lifecycle.
    assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    await(() -> MainActivity.articles.size() == 2);
    // Stopped once the fetch is done; the remaining assertions need no network.
    backend.stop();

    TextView firstTitle = TestSupport.firstRow(activity).findViewById(android.R.id.text1);
    // The newer article comes first, so the list is ordered newest first.
    assertEquals("Budget passed", firstTitle.getText().toString());
    assertNotNull(activity.findViewById(R.id.swiperefresh));
    FrameLayout bannerBox = activity.findViewById(R.id.ad_view_container);
    assertTrue(bannerBox.getChildAt(0) instanceof AdView);
    assertTrue(activity.getSupportActionBar().isShowing());
    Menu menu = shadowOf(activity).getOptionsMenu();
    assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
  }
}

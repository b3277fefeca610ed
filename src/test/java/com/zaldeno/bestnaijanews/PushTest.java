/*
 * Calls MyFcmListenerService directly. receive builds a RemoteMessage whose link points at a local
 * HTTP server, which serves PAGE under /story. The service loads that page, picks elements with
 * the message's "select" selector and posts a notification whose tap intent carries the extracted
 * HTML. The tests check that content, then each rule that drops a message. Finally they check that
 * a new token subscribes to or unsubscribes from the "news" topic according to the notifyEnable
 * preference.
 */
package com.zaldeno.bestnaijanews;

import static com.zaldeno.bestnaijanews.TestSupport.await;
import static com.zaldeno.bestnaijanews.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A push message becomes a news notification; a new token sets the topic. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
  /**
   * Two elements match div.story; the expected content holds only the first one's inner HTML.
   */
  private static final String PAGE =
      "<html><body><div class='story'><p>Fuel price falls</p></div><div class='story'>2</div></body></html>";
  private HttpServer pages;
  private MyFcmListenerService service;
  private NotificationManager manager;
  private ShadowNotificationManager notifications;
  /**
   * A field, so a test can switch to a selector that matches nothing.
   */
  private String select = "div.story";

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port; receive reads it back from getAddress.
    pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    pages.createContext("/story", exchange -> {
      byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    pages.start();
    service = Robolectric.setupService(MyFcmListenerService.class);
    manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notifications = shadowOf(manager);
  }

  @After
  public void tearDown() {
    pages.stop(0);
  }

  private void receive(String title, String path) {
    Bundle data = new Bundle();
    data.putString("title", title);
    data.putString("link", "http://127.0.0.1:" + pages.getAddress().getPort() + path);
    data.putString("select", select);
    data.putString("source", "Daily Paper");
    service.onMessageReceived(new RemoteMessage(data));
  }

  @Test
  public void messagePostsANotificationThatOpensTheArticle() throws Exception {
    receive("Fuel price falls", "/story");
    Notification notification = notifications.getNotification(0);
    assertEquals("Fuel price falls", shadowOf(notification).getContentTitle().toString());
    assertEquals("Daily Paper", shadowOf(notification).getContentText().toString());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    // The first match's inner HTML, followed by four line breaks.
    assertEquals("<p>Fuel price falls</p><br> <br> <br> <br>", tap.getStringExtra("content"));
    assertTrue(tap.getStringExtra("link").endsWith("/story"));
    assertEquals("Fuel price falls", tap.getStringExtra("title"));
  }

  @Test
  public void messagesAreDroppedByTheRules() {
    notifications.setNotificationsEnabled(false);
    receive("Notifications off", "/story");
    // With notifications disabled for the app, nothing is posted.
    assertEquals(0, notifications.size());

    notifications.setNotificationsEnabled(true);
    receive("First", "/story");
    assertEquals(1, notifications.size());
    // Clears the shown notifications, so size counts only what later messages post.
    manager.cancelAll();
    receive("Too soon", "/story");
    // A message right after the previous notification is dropped as too soon.
    assertEquals(0, notifications.size());

    // Setting notifyTime to 0 takes timing out of the way, so the drops that follow come from
    // other rules.
    SharedPreferences.Editor longAgo = prefs().edit().putLong("notifyTime", 0);
    longAgo.commit();
    receive("First", "/story");
    // The title "First" was already notified, and sending it again is dropped even with the timing
    // reset.
    assertEquals(0, notifications.size());

    // The same editor resets notifyTime to 0 again before each further case.
    longAgo.commit();
    receive("Page missing", "/missing");
    // A page that cannot be loaded posts nothing.
    assertEquals(0, notifications.size());

    select = "div.headline";
    receive("Layout changed", "/story");
    // A selector that matches no element posts nothing.
    assertEquals(0, notifications.size());
  }

  @Test
  public void newTokenIsSavedAndSetsTheNewsTopic() throws Exception {
    // Initialises Firebase so the topic calls made in onNewToken can run.
    Robolectric.setupContentProvider(FirebaseInitProvider.class);
    SharedPreferences queue = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    service.onNewToken("token-1");
    assertEquals("token-1", prefs().getString("token", null));
    // Firebase keeps pending topic changes in this preferences file. An S! entry appears while
    // notifications are enabled, and a U! entry appears once they are turned off.
    await(() -> queue.getString("topic_operation_queue", "").contains("S!news"));

    prefs().edit().putBoolean("notifyEnable", false).commit();
    service.onNewToken("token-2");
    await(() -> queue.getString("topic_operation_queue", "").contains("U!news"));
  }
}

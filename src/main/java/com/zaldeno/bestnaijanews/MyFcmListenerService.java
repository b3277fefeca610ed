/*
 * Receives pushed news messages, fetches the linked page and posts a notification that opens the
 * story in MainActivity. A message must pass several gates in order. Notifications must be
 * enabled, enough hours must have passed since the last shown one, the title must not match the
 * last shown title, and the page must load and contain an element matching the pushed selector. A
 * new registration token is saved, and the "news" topic subscription follows the "notifyEnable"
 * setting.
 */
package com.zaldeno.bestnaijanews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class MyFcmListenerService extends FirebaseMessagingService {

  SharedPreferences preferences;
  /**
   * Reassigned in each callback; its pending writes are saved only when that callback calls apply.
   */
  SharedPreferences.Editor editor;

  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    String title = "";
    String source = "";
    String description = "";
    Element page = null;
    Map<String, String> data = remoteMessage.getData();
    boolean allow = NotificationManagerCompat.from(this).areNotificationsEnabled();
    if (!allow) return;
    SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    editor = defaultSharedPrefs.edit();
    // "newsTime" is stored as a string, so it is parsed. The default "1" means one hour between
    // notifications.
    int hours = Integer.parseInt(defaultSharedPrefs.getString("newsTime", "1"));
    // With no earlier "notifyTime" the default is one hour ago, so the difference starts near
    // 3,600,000 ms and passes the one-hour check.
    Long mydate = new Date().getTime() - 3600000L;
    float dateDifference = new Date().getTime() - defaultSharedPrefs.getLong("notifyTime", mydate);
    int numMilliSecondsPerHour = 3600000;
    // A message is dropped when less than hours × 3,600,000 ms have passed since the last accepted
    // one; e.g. with "1", one arriving 1,000,000 ms later is dropped.
    if ((dateDifference < (numMilliSecondsPerHour * hours))) return;
    // This time is stored only by the apply call at the end, so a message rejected further down
    // does not restart the wait.
    editor.putLong("notifyTime", new Date().getTime());
    title = data.get("title");
    // Duplicate check against the last shown title. If "feed" holds "Budget passed in Abuja", an
    // incoming "Budget passed" is dropped because that text is contained in it.
    if (defaultSharedPrefs.getString("feed", "nothing").contains(title.trim())) return;
    try {
      // Message handling runs off the main thread, so this blocking download does not stall the
      // UI. A timeout of 0 sets no time limit.
      page = Jsoup.connect(data.get("link")).timeout(0).get();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // A failed download leaves page null, which ends handling with no notification.
    if (page != null) {
      // Only the first element matching the pushed selector is used; with no match the description
      // stays empty and no notification is shown.
      Element first = page.select(data.get("select")).first();
      // The matched HTML plus trailing line breaks becomes the article body that ShowWeb later
      // receives.
      description = first == null ? "" : first.html() + "<br> <br> <br> <br>";
    } else {
      return;
    }
    if (description.isEmpty()) return;
    source = data.get("source");
    showNewsNotification(title, source, description, data);
    // Saved only after the notification is posted, so it becomes the next message's duplicate
    // reference.
    editor.putString("feed", title.trim());
    editor.apply();

  }

  private void showNewsNotification(String title, String source, String description,
      Map<String, String> data) {
    // These extras match what MainActivity reads in onCreate and onNewIntent. "appVersionCode" is
    // added only when the message carries it, so the update check runs only then.
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("content", description);
    intent.putExtra("link", data.get("link"));
    if (data.get("appVersionCode") != null) {
      intent.putExtra("appVersionCode", data.get("appVersionCode"));
    }
    intent.putExtra("title", title);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // A random request code keeps each PendingIntent distinct, so a later notification does not
    // reuse an earlier one with its old extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent,
      PendingIntent.FLAG_IMMUTABLE);
    NotificationManager notificationManager;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        String channelId = createNotificationChannel(notificationManager);
        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(source)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .build();
          // The fixed id 0 makes each news notification replace the previous one instead of adding
          // another.
          notificationManager.notify(0, notification);
      }
    } else {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(source)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setTicker(title)
                .setContentIntent(pendingIntent);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.notify(0, builder.build());
      }
    }
  }


  private String createNotificationChannel(NotificationManager notificationManager) {
    String channelId = "News_id";
    String channelName = "News";
    int channelImportance = NotificationManager.IMPORTANCE_LOW;
    NotificationChannel notificationChannel = new NotificationChannel(
            channelId,
            channelName,
            channelImportance
    );
    notificationChannel.setLightColor(Color.BLUE);
    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    // Called for every notification; re-creating an existing channel id does not add a second
    // channel.
    notificationManager.createNotificationChannel(notificationChannel);
    return channelId;
  }

  /**
   * Stores a new FCM registration token and updates the topic subscription.
   */
  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    // Must be assigned before updateTopicSubscription, which reads this field.
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    editor = preferences.edit();
    editor.putString("token", token);
    editor.apply();
    updateTopicSubscription(token);
  }

  private void updateTopicSubscription(String token) {
    // "notifyEnable" defaults to true, so a fresh install subscribes to "news". Failures are only
    // logged.
    if (preferences.getBoolean("notifyEnable", true)) {
      try {
        FirebaseMessaging.getInstance().subscribeToTopic("news");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}

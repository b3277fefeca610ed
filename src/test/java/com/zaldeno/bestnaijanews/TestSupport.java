package com.zaldeno.bestnaijanews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: articles, the app's settings and waiting for a background fetch. */
final class TestSupport {
  private TestSupport() {}

  static Article article(String title, long date) {
    Article article = new Article();
    article.title = title;
    article.source = "Source of " + title;
    article.link = "http://127.0.0.1/" + title.replace(' ', '-');
    article.content = "<p>" + title + "</p>";
    article.date = date;
    return article;
  }

  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /** A list saved as the app saves it, at {@code date}. */
  static void save(List<Article> articles, long date) {
    prefs().edit().putString("MyList", new Gson().toJson(articles)).putLong("mydate", date).commit();
  }

  static void offline() {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
  }

  /** A later launch, offline, with one saved article. */
  static ActivityController<MainActivity> launch(Intent intent) {
    MainActivity.articles = new ArrayList<>();
    save(Arrays.asList(article("Budget passed", 1000)), 2000);
    offline();
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  /** The list's first row, once the list is laid out on a phone-sized screen. */
  static View firstRow(MainActivity activity) {
    RecyclerView list = activity.findViewById(R.id.recyclerview);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    return list.getChildAt(0);
  }

  /** Idles the main looper until {@code done}, while a fetch runs on its own thread. */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    shadowOf(Looper.getMainLooper()).idle();
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}

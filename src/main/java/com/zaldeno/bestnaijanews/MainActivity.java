/*
 * Shows a list of news articles that is cached as JSON in shared preferences and refreshed from a
 * backend API. At start it shows the cached list, or waits behind a progress dialog when no cache
 * exists, and swipe-to-refresh starts the same background fetch. FetchFeedTask asks for articles
 * newer than the last save time, puts them ahead of the older ones, caps the list, redraws the
 * adapter and saves it with a new timestamp. The activity also sets up notification permission, a
 * banner ad, forwarding of notification taps to ShowWeb, an update prompt and menu actions.
 */
package com.zaldeno.bestnaijanews;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

   /**
    * Static, so it outlives the activity instance. Both loadFeedFromPrefs and the size cap assign
    * a new list here, so a reference taken earlier stops seeing later changes.
    */
   static List<Article> articles = new ArrayList<>();
  private NewsAdapter adapter;
  private SwipeRefreshLayout swipeRefresh;
  private ProgressDialog progressDialog;
  /**
   * Shared by saveFeedToPrefs and the first-use flag write. It is assigned in onCreate before any
   * fetch is started.
   */
  SharedPreferences.Editor editor;
  SharedPreferences preferences;
  NotificationManager notificationManager;

  private String[] feedUrls = new String[]{
    "http://www.vanguardngr.com/feed",
    "http://www.punchng.com/feed",
    "http://www.thisdaylive.com/go/search/?search=News&contenttype=article&sort=date&output=rss",
    "http://saharareporters.com/feeds/latest/feed",
    "http://www.leadership.ng/feed",
    "http://www.naij.com/feed"
  };

  private Gson gson = new Gson();

  private AdView adView;
  private ActivityResultLauncher<String> permissionLauncher;

  /**
   * Offered when a notification carried a newer version code than the installed one. "Update"
   * opens the store listing, and "Not Now!" just closes the dialog.
   */
  private void showUpdateDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Update Found!")
            .setMessage("Update to the latest version to improve performance and enjoy new features")
            .setCancelable(true)
            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                openAppInPlayStore();
              }
            })
            .setNegativeButton("Not Now!", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Result callback of the notification permission request. It only tells the user something when
   * the permission was denied.
   */
  private void showNotificationsDisabledToast(Boolean isGranted) {
    if (!isGranted) {
      Toast.makeText(
              this, "Enable Notifications to receive Updates on Exchange rates and News", Toast.LENGTH_LONG)
              .show();
    }
  }


  public void openAppInPlayStore() {
    Uri uri = Uri.parse("market://details?id=" + "com.example.bestnaijanews");
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(goToMarket);
  }

  public void loadFeedFromPrefs() {
    // "MyList" holds the JSON written by saveFeedToPrefs and falls back to an empty string when
    // the key is absent.
    String articles_mine = preferences.getString("MyList", "");
    if (articles_mine != "") {
      // The anonymous TypeToken subclass captures List<Article>, so Gson builds Article objects
      // instead of generic maps.
      Type type = new TypeToken<List<Article>>() {
      }.getType();
      articles = gson.fromJson(articles_mine, type);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Writes the list and the current time together. That time becomes the cutoff the next
   * FetchFeedTask sends, so only newer articles are requested.
   */
  public void saveFeedToPrefs() {
    Type type = new TypeToken<List<Article>>() {
    }.getType();
    String json = gson.toJson(articles, type);
    editor.putLong("mydate", new Date().getTime());
    editor.putString("MyList", json);
    editor.commit();
  }

  protected void showToastOnMainThread(final String message) {
    // Posting to the main looper lets any thread, including a background one, show the toast.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(MainActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
    });
  }

  @Override
  public void onRefresh() {
    if (isNetworkAvailable()) {
      new FetchFeedTask(this).execute();
    } else {
      // With no network no task runs that would stop the spinner, so it is stopped here.
      swipeRefresh.setRefreshing(false);
    }
  }


  /**
   * Runs the backend query off the main thread and merges the result on the main thread in
   * onPostExecute. Every fetch creates a new instance, so each one builds its own NewsApi client.
   */
  class FetchFeedTask extends AsyncTask<Void, Void, ArrayList<Article>> {
    MainActivity activity;
    NewsApi service;

    public FetchFeedTask(MainActivity activity) {
      this.activity = activity;
    }

    protected ArrayList<Article> doInBackground(Void... voids) {
      ArrayList<Article> result = new ArrayList<>();
      // Cutoff for the query. It is the time of the last save, or before any save, the current
      // time minus a fixed offset.
      Long mydate = preferences.getLong("mydate", new Date().getTime() - 889032704l);
      if (service == null) {
        // Only do this once
        NewsApi.Builder builder = new NewsApi.Builder(AndroidHttp.newCompatibleTransport(),
          new AndroidJsonFactory(), null)
          .setRootUrl(preferences.getString("backendUrl", "https://backend.example/_ah/api/"))
          .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) {
              // Every request made by this client has gzip disabled.
              abstractGoogleClientRequest.setDisableGZipContent(true);
            }
          });
        service = builder.build();
      }
      // On an IOException the empty list is returned, and onPostExecute then only stops the
      // progress indicators.
      try {
        result.addAll(service.newerThan(mydate).execute().getItems());
      } catch (IOException e) {
        e.printStackTrace();
        return result;
      }
      return result;
    }

    protected void onPostExecute(ArrayList<Article> result) {
      // An empty result changes neither the list nor the cache, but the dialog and spinner are
      // still stopped below.
      if (result.size() != 0) {
        if (result.size() > 0) {
          // New items go in at index 0, ahead of the older ones, in the order the backend returned
          // them.
          articles.addAll(0, result);
        }
        // Example: 480 cached plus 30 new gives 510, which is above 501, so only the first 500 are
        // kept. At exactly 501 nothing is cut.
        if (articles.size() > 501) {
          articles = articles.subList(0,500);
        }
        adapter.notifyDataSetChanged();
        // Saving here also moves the "mydate" cutoff to now.
        saveFeedToPrefs();
      }
      // progressDialog is only created on the no-cache path, hence the null check.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (swipeRefresh.isRefreshing()) {
        swipeRefresh.setRefreshing(false);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Must be registered in onCreate, before the activity starts. The callback receives whether
    // the permission was granted.
    permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result -> showNotificationsDisabledToast(result)
    );

    // Notification channels exist only from API 26. Re-creating an existing channel id does not
    // add a second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      NotificationChannel serviceChannel = new NotificationChannel(
              "news_channel",
              "News",
              NotificationManager.IMPORTANCE_LOW
      );
      notificationManager.createNotificationChannel(serviceChannel);
    }
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

        // If the user already denied the permission, a snackbar links to the app's system settings
        // page instead of asking again. Otherwise the system prompt is launched.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
          Snackbar.make(findViewById(R.id.coord_layout),
                  "Notification blocked",
                  Snackbar.LENGTH_LONG
          ).setAction("Settings", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent();
              intent.setAction(
                      Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              Uri uri = Uri.fromParts("package",
                      getPackageName(), null);
              intent.setData(uri);
              MainActivity.this.startActivity(intent);
            }
          }).show();
        }else{
          permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
      }
    }

    swipeRefresh = findViewById(R.id.swiperefresh);
    // Must be assigned before the cache load, the fetch task and the preference checks below read
    // it.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    swipeRefresh.setOnRefreshListener(MainActivity.this);
    RecyclerView recyclerView = findViewById(R.id.recyclerview);
    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    adapter = new NewsAdapter(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    FrameLayout adContainerView = findViewById(R.id.ad_view_container);
    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
    adContainerView.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();

    // The size is set before loadAd because the banner view cannot load without one.
    AdSize adSize = getAdSize();
    adView.setAdSize(adSize);
    adView.loadAd(adRequest);
    recyclerView.setAdapter(adapter);
    editor = preferences.edit();
    // First run has no cached list, so the user waits behind the dialog. Otherwise the cached list
    // shows at once, and a background refresh runs only when online.
    if (preferences.getString("MyList", "").isEmpty()) {
      startFeedFetchWithDialog();
    } else {
      loadFeedFromPrefs();
      if (isNetworkAvailable()) {
        new FetchFeedTask(this).execute();
      }
    }
    // Tapping a news notification launches this activity with "content", "link" and "title"
    // extras. They are passed on to ShowWeb so the article opens directly.
    if (getIntent().getStringExtra("content") != null) {
      Intent intent = new Intent(this, ShowWeb.class);
      intent.putExtra("content", getIntent().getStringExtra("content"));
      intent.putExtra("link", getIntent().getStringExtra("link"));
      intent.putExtra("title", getIntent().getStringExtra("title"));
      startActivity(intent);
    }
    if (getIntent().getStringExtra("appVersionCode") != null) {
      try {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int appVersion = pInfo.versionCode;
        long appVersionCode = Long.parseLong(getIntent().getStringExtra("appVersionCode"));
        // Example: with an installed versionCode of 12, a pushed "appVersionCode" of "14" shows
        // the dialog, while "12" or lower does not.
        if (appVersion < appVersionCode) {
          showUpdateDialog();
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    // The flag defaults to true, so the shortcut is created only on the first launch. It is
    // written false on every launch.
    if (preferences.getBoolean("first use", true)) {
      createShortcut();
    }
    editor.putBoolean("first use", false);
    editor.apply();
  }

  /**
   * Adaptive banner size for the full screen width.
   */
  private AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Converts pixels to density-independent pixels, as the adaptive size call expects. For
    // example, 1080 px at density 2.625 gives 411 dp after truncation.
    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size for the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    MenuItem menuItem = menu.findItem(R.id.action_share);
    ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
    Intent myShareIntent = new Intent();
    myShareIntent.setAction(Intent.ACTION_SEND);
    myShareIntent.putExtra(Intent.EXTRA_TEXT, "The Sleekest news App in Nigeria, redesigned with a compressing backend, only kilobytes of data  \n \n https://play.google.com/store/apps/details?id=com.example.bestnaijanews \n ");
    myShareIntent.setType("text/plain");
    myShareActionProvider.setShareIntent(myShareIntent);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Reached instead of onCreate when a notification tap finds this activity already on top,
   * because the notification intent uses CLEAR_TOP with SINGLE_TOP. The extras are forwarded to
   * ShowWeb.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Intent myIntent = new Intent(this, ShowWeb.class);
    myIntent.putExtra("content", intent.getStringExtra("content"));
    myIntent.putExtra("link", intent.getStringExtra("link"));
    myIntent.putExtra("title", intent.getStringExtra("title"));
    startActivity(myIntent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_about) {
      Intent intent = new Intent(this, AboutZaldeNo.class);
      startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_developer) {
      openDeveloperPage();
      return true;
    } else if (item.getItemId() == R.id.action_rate) {
      openAppInPlayStore();
      return true;
    } else if (item.getItemId() == R.id.action_settings) {
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    if (notificationManager != null) {
      notificationManager.cancelAll();
    }
    super.onResume();
  }

  public void createShortcut() {
    // Sends the launcher install-shortcut broadcast with "duplicate" false, pointing at this
    // activity.
    Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    shortcutIntent.putExtra("duplicate", false);
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
            R.mipmap.ic_launcher);
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    sendBroadcast(shortcutIntent);

  }

  public void startFeedFetchWithDialog() {
    // Back and outside taps cannot dismiss the dialog, so it stays until onPostExecute dismisses
    // it or the offline branch cancels it.
    progressDialog = new ProgressDialog(MainActivity.this, -1);
    progressDialog.setMessage("Please Wait...");
    progressDialog.show();
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    if (isNetworkAvailable()) {
      new FetchFeedTask(this).execute();
    } else {
      showToastOnMainThread("No Internet Connection");
      progressDialog.cancel();
    }
  }

  public Boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager
            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // True only when an active network exists and reports itself connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public void openDeveloperPage() {
    Uri uri = Uri.parse("http://play.google.com/store/apps/developer?id=" + "ExampleDeveloper");
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(goToMarket);
  }

}

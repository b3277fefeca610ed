package com.zaldeno.bestnaijanews;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one article: the "content" extra's HTML, with the "link" as base, under the "title".
 */
public class ShowWeb extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    setTitle(getIntent().getStringExtra("title"));
    webView.loadDataWithBaseURL(getIntent().getStringExtra("link"),
        getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
  }
}

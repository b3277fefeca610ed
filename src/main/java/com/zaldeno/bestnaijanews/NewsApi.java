/*
 * Builds requests to the news backend on the Google API client library. The Builder fixes the root
 * URL and service path, and build() returns a NewsApi. newerThan creates a GET request on
 * "articles" whose since field is sent as a query parameter because of its @Key annotation.
 * Executing the request parses the JSON reply into ArticleCollection, and its getItems never
 * returns null.
 */
package com.zaldeno.bestnaijanews;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the news backend: its one call asks for the articles newer than a date.
 */
public class NewsApi extends AbstractGoogleJsonClient {

  /**
   * setRootUrl on the Builder replaces this default.
   */
  public static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";
  public static final String DEFAULT_SERVICE_PATH = "news/v1/";

  NewsApi(Builder builder) {
    super(builder);
  }

  /** The articles whose date is after {@code since} (ms), newest first. */
  public NewerThan newerThan(Long since) throws IOException {
    NewerThan request = new NewerThan(since);
    // initialize applies the client's request initializer, if one was set, before the caller
    // executes the request.
    initialize(request);
    return request;
  }

  public class NewerThan extends AbstractGoogleJsonClientRequest<ArticleCollection> {
    @Key
    private Long since;

    NewerThan(Long since) {
      // The null argument is the request content; a GET sends none.
      super(NewsApi.this, "GET", "articles", null, ArticleCollection.class);
      this.since = since;
    }
  }

  /** The backend's answer. */
  public static class ArticleCollection {
    @Key
    private List<Article> items;

    public List<Article> getItems() {
      // The backend leaves the field out when nothing is newer.
      return items == null ? new ArrayList<Article>() : items;
    }
  }

  public static final class Builder extends AbstractGoogleJsonClient.Builder {
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The final false is the library's legacy data-wrapper flag, which stays off.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer,
          false);
    }

    @Override
    public NewsApi build() {
      return new NewsApi(this);
    }

    /**
     * The casts keep chained calls typed as this Builder, so build() still returns a NewsApi.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer initializer) {
      return (Builder) super.setGoogleClientRequestInitializer(initializer);
    }
  }
}

package com.zaldeno.bestnaijanews;

import com.google.api.client.util.Key;

/**
 * One news article, as the backend sends it and as the saved list ("MyList") keeps it.
 */
public class Article {
  @Key
  String title;
  @Key
  String source;
  @Key
  String link;
  /** The article's HTML. */
  @Key
  String content;
  /** When it was published, in ms; the backend compares this with the asked date. */
  @Key
  Long date;
}

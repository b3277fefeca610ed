/*
 * Binds the static list MainActivity.articles to two-line platform list rows and turns a tap on a
 * row into an intent for ShowWeb. The adapter keeps no copy of the data: getItemCount and
 * onBindViewHolder both read that static field each time they run. A change to the list therefore
 * shows on screen only after the adapter is notified of it.
 */
package com.zaldeno.bestnaijanews;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list screen's rows: each article's title and source; a tap opens it in {@link ShowWeb}.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Row> {
  /**
   * Used as the inflater's context and to start ShowWeb.
   */
  private final MainActivity activity;

  public NewsAdapter(MainActivity activity) {
    this.activity = activity;
  }

  static class Row extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView source;

    Row(View view) {
      super(view);
      // These ids belong to simple_list_item_2, the layout inflated in onCreateViewHolder.
      title = view.findViewById(android.R.id.text1);
      source = view.findViewById(android.R.id.text2);
    }
  }

  @Override
  public Row onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    return new Row(LayoutInflater.from(activity)
        .inflate(android.R.layout.simple_list_item_2, parent, false));
  }

  @Override
  public void onBindViewHolder(Row row, int position) {
    // Read from the field each time: loading and trimming replace the list.
    final Article article = MainActivity.articles.get(position);
    row.title.setText(article.title);
    row.source.setText(article.source);
    // The listener captures this position's article, so each bind gives a recycled row a new
    // listener for its new article.
    row.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity, ShowWeb.class);
        // ShowWeb reads these three extras under the same keys.
        intent.putExtra("content", article.content);
        intent.putExtra("link", article.link);
        intent.putExtra("title", article.title);
        activity.startActivity(intent);
      }
    });
  }

  @Override
  public int getItemCount() {
    return MainActivity.articles.size();
  }
}

// Stand-in for the news backend, which cannot be had here: an HTTP server on 127.0.0.1 that answers
// the client's one call from the articles its caller gives it.
package com.zaldeno.bestnaijanews;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class NewsBackendStandIn {
  private final HttpServer server;
  /** The dates that the client asked from, in order. */
  public final List<Long> askedDates = Collections.synchronizedList(new ArrayList<Long>());

  public NewsBackendStandIn(final List<Article> articles) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/_ah/api/" + NewsApi.DEFAULT_SERVICE_PATH + "articles", exchange -> {
      long since = 0;
      for (String parameter : exchange.getRequestURI().getQuery().split("&")) {
        if (parameter.startsWith("since=")) {
          since = Long.parseLong(parameter.substring("since=".length()));
        }
      }
      askedDates.add(since);
      final long after = since;
      // Newer than the asked date, newest first.
      List<Article> newer = articles.stream().filter(article -> article.date > after)
          .sorted((a, b) -> Long.compare(b.date, a.date)).collect(Collectors.toList());
      byte[] body = new Gson().toJson(Collections.singletonMap("items", newer))
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  /** The root URL to store as the "backendUrl" setting. */
  public String rootUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/_ah/api/";
  }

  public void stop() {
    server.stop(0);
  }
}

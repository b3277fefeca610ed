// Stand-in for the ads SDK, which cannot be had here: only the members the app calls.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
  private final Map<String, AdapterStatus> statusMap;

  public InitializationStatus(Map<String, AdapterStatus> statusMap) {
    this.statusMap = statusMap;
  }

  public Map<String, AdapterStatus> getAdapterStatusMap() {
    return statusMap;
  }
}

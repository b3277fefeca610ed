package com.zaldeno.bestnaijanews;

import androidx.lifecycle.l_2;
import androidx.lifecycle.p_2;

public class AppOpenManager_LifecycleAdapter implements androidx.lifecycle.e_2 {
  final AppOpenManager mReceiver;

  AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void a(l_2 owner, androidx.lifecycle.g_2.a_2 event, boolean onAny,
      p_2 logger) {
    boolean hasLogger = logger != null;
    // Calls flagged as on-any are ignored; only the start event is forwarded.
    if (onAny) {
      return;
    }
    if (event == androidx.lifecycle.g_2.a_2.ON_START) {
      // Without a logger the call always goes through.
      if (!hasLogger || logger.a("onStart", 1)) {
        mReceiver.onStart();
      }
      return;
    }
  }
}

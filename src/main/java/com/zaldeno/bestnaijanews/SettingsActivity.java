package com.zaldeno.bestnaijanews;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that {@link MyFcmListenerService} reads: "newsTime" and "notifyEnable".
 */
public class SettingsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}

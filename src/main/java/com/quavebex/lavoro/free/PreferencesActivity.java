/*
 * Shows the settings built from the preferences resource; the values it edits go to the default
 * shared preferences, which the main screen reads.
 */
package com.quavebex.lavoro.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that MainActivity.Leggi_preferenze reads.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

package com.quavebex.lavoro.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

/**
 * Shows and sets the balances that MainActivity.scala_ore takes from: hours of ferie, banca ore
 * and permessi (floats) and whole days (int).
 */
public class ResiduiActivity extends Activity {

	private EditText ferie;
	private EditText banca;
	private EditText permessi;
	private EditText giornate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.residui);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ferie = (EditText) findViewById(R.id.ore_ferie);
		banca = (EditText) findViewById(R.id.ore_banca);
		permessi = (EditText) findViewById(R.id.ore_permessi);
		giornate = (EditText) findViewById(R.id.giornate);
		ferie.setText(String.valueOf(prefs.getFloat("ore_ferie", 0)));
		banca.setText(String.valueOf(prefs.getFloat("ore_banca", 0)));
		permessi.setText(String.valueOf(prefs.getFloat("ore_permessi", 0)));
		giornate.setText(String.valueOf(prefs.getInt("giornate", 0)));

		findViewById(R.id.salva).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every field must parse as a number, or nothing is saved and the screen stays.
				try {
					prefs.edit().putFloat("ore_ferie", Float.valueOf(ferie.getText().toString()))
							.putFloat("ore_banca", Float.valueOf(banca.getText().toString()))
							.putFloat("ore_permessi", Float.valueOf(permessi.getText().toString()))
							.putInt("giornate", Integer.valueOf(giornate.getText().toString())).apply();
				} catch (NumberFormatException e) {
					return;
				}
				finish();
			}
		});
	}
}

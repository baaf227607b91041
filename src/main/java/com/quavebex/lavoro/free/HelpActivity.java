/*
 * Shows the help text inside the about layout, filling its credits view once the layout is set.
 */
package com.quavebex.lavoro.free;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_credits)).setText(R.string.help_text);
	}
}

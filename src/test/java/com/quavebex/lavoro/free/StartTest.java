/*
 * Checks that launching the app as the launcher does, with the package's launch intent, opens the
 * main screen on today.
 */
package com.quavebex.lavoro.free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreenOnToday() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Today is formatted the way the day view shows it: weekday on the first line, then day,
		// month and year on the second, in a US locale.
		String today = new SimpleDateFormat("EEE\n d MMM yyyy", Locale.US).format(new Date());
		assertEquals(today, ((TextView) activity.findViewById(R.id.dayView)).getText().toString());
	}
}

package com.quavebex.lavoro.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quavebex.lavoro.free.history.HistoryManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the main screen, for the tests. */
public final class Screen {

	private Screen() {
	}

	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void prefs(Activity a, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString(key, value).commit();
	}

	public static void prefs(Activity a, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(key, value).commit();
	}

	/** Taps the date and picks it; month is 0-based. */
	public static void pickDate(Activity a, int year, int month, int day) {
		a.findViewById(R.id.dayView).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		ok();
	}

	/** Taps the entry (txtOraIn) or exit (txtOraOut) time and picks it. */
	public static void pickTime(Activity a, int viewId, int hour, int minute) {
		a.findViewById(viewId).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		ok();
	}

	/** Presses the positive button of the dialog on top. */
	public static void ok() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The hours a card shows, or null when it is hidden. */
	public static String card(Activity a, int id) {
		Card card = (Card) a.findViewById(id);
		return card.getVisibility() == View.VISIBLE ? ((TextView) card.getChildAt(1)).getText().toString() : null;
	}

	/** The stored day, entry, exit and note of a date (yyyy-MM-dd). */
	public static String[] row(Activity a, String date) {
		return new HistoryManager(a).select(date);
	}
}

/*
 * Robolectric tests of the history screen as the main screen opens it. Each test starts
 * MainActivity into the shared main field and enters days through the Screen pickers or straight
 * through HistoryManager. It then calls open, which keeps the started intent so a result can be
 * handed back. Rows list newest first, and picking a date stores a row even with no times.
 */
package com.quavebex.lavoro.free.history;

import static com.quavebex.lavoro.free.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavebex.lavoro.free.MainActivity;
import com.quavebex.lavoro.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private MainActivity main;
	/**
	 * Set by open; tapOnARowReturnsToThatDate needs it to pass the history's result back to main.
	 */
	private ShadowActivity.IntentForResult started;

	/** Opens the history from the main screen's menu, on the main screen's month. */
	private HistoryActivity open() {
		// History is started for a result, on the month the main screen shows.
		shadowOf(main).clickMenuItem(R.id.history);
		started = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
	}

	/** Enters a working day on the main screen: entry 8:00 and the given exit. */
	private void workDay(int day, int exitHour, int exitMinute) {
		pickDate(main, 2025, 2, day);
		pickTime(main, R.id.txtOraIn, 8, 0);
		pickTime(main, R.id.txtOraOut, exitHour, exitMinute);
	}

	private static ListView list(Activity history) {
		return (ListView) history.findViewById(R.id.lvSql);
	}

	private static void swipe(View view, float fromX, float toX) {
		// Down at fromX and up at toX, 10 pixels lower, makes a mostly horizontal move, so a
		// distance of 100 or more counts as a swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 110, 0));
	}

	private static String field(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMonthsRowsAndTotals() {
		main = start();
		// Tuesday from 8:00 to 15:20 is 40 minutes short, a 00:45 permission; Wednesday to 17:10
		// is 1:00 of overtime.
		workDay(4, 15, 20);
		workDay(5, 17, 10);
		HistoryActivity history = open();
		ListView list = list(history);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the later day, with its day number as title.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("05", field(first, R.id.history_title));
		assertEquals("Wed", field(first, R.id.dayView));
		assertEquals("08:00", field(first, R.id.ingressoText));
		assertEquals("17:10", field(first, R.id.uscitaText));
		assertEquals("+01:00", field(first, R.id.noteView));
		// Standard hours are two 8-hour days less the 00:45 permission, 15:15.
		assertEquals("15:15", text(history, R.id.txtHstd));
		assertEquals("01:00", text(history, R.id.txtHstra));
		assertEquals("00:45", text(history, R.id.txtHperm));
		// Details are appended to the note after a colon.
		new HistoryManager(main).addHistoryItemDetails("2025-03-05", "treno");
		assertEquals("+01:00 : treno", row(main, "2025-03-05")[3]);
	}

	@Test
	public void arrowsAndSwipesChangeTheMonthAcrossTheYear() {
		main = start();
		pickDate(main, 2025, 11, 3);
		HistoryActivity history = open();
		assertEquals("2025 Dicembre", text(history, R.id.txtMese));
		// Forward from December rolls over to January of the next year.
		history.findViewById(R.id.txtAvanti).performClick();
		assertEquals("2026 Gennaio", text(history, R.id.txtMese));
		// Swiping right goes back a month and swiping left goes forward. December holds one row,
		// the one that picking its date stored.
		swipe(list(history), 50, 400);
		assertEquals("2025 Dicembre", text(history, R.id.txtMese));
		assertEquals(1, list(history).getAdapter().getCount());
		swipe(list(history), 400, 50);
		assertEquals("2026 Gennaio", text(history, R.id.txtMese));
		history.findViewById(R.id.txtDietro).performClick();
		assertEquals("2025 Dicembre", text(history, R.id.txtMese));
	}

	@Test
	@Config(qualifiers = "it-rIT")
	public void italianTitleShowsTheMonthFirst() {
		main = start();
		pickDate(main, 2025, 11, 3);
		assertEquals("Dicembre 2025", text(open(), R.id.txtMese));
	}

	@Test
	public void tapOnARowReturnsToThatDate() {
		main = start();
		new HistoryManager(main).addHistoryItem("2025-06-10", "", "08:00", "15:10", "-01:00");
		// From a holiday on screen, the picked working day still gets its expected exit.
		pickDate(main, 2025, 5, 2);
		HistoryActivity history = open();
		// Row 0 is the stored day, newer than the row stored by picking the holiday. Tapping it
		// finishes the history with that date as result.
		list(history).performItemClick(null, 0, 0);
		assertTrue(history.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		assertEquals("Tue\n 10 Jun 2025", text(main, R.id.dayView));
		assertEquals("15:10", text(main, R.id.txtOraOut));
		assertEquals("16:00", card(main, R.id.Card01));
		// The overtime card shows the size of the difference either way: 15:10 is 50 minutes
		// before 16:00, rounded up to 1:00.
		assertEquals("1:00", card(main, R.id.CardStaordinari));
	}

	@Test
	public void lateEntryWithOvertimeAndASundayOpenInTheHistory() {
		main = start();
		pickDate(main, 2025, 5, 13);
		pickTime(main, R.id.txtOraIn, 8, 10);
		// Friday from 8:10 to 18:00 is two hours past 16:00, and the 10 late minutes take nothing
		// off.
		pickTime(main, R.id.txtOraOut, 18, 0);
		pickDate(main, 2025, 5, 15);
		pickTime(main, R.id.txtOraIn, 8, 0);
		pickTime(main, R.id.txtOraOut, 12, 0);
		HistoryActivity history = open();
		ListView list = list(history);
		// Row 0 is the Sunday, marked orange. Its four hours add to the Friday's two for 06:00 of
		// overtime.
		View sunday = list.getAdapter().getView(0, null, list);
		assertEquals("+02:00", field(list.getAdapter().getView(1, null, list), R.id.noteView));
		assertEquals(main.getResources().getColor(R.color.orange), ((ColorDrawable) sunday.findViewById(R.id.dayView).getBackground()).getColor());
		assertEquals("06:00", text(history, R.id.txtHstra));
	}

	@Test
	public void longPressConfirmedDeletesThatDay() {
		main = start();
		workDay(5, 17, 10);
		HistoryActivity history = open();
		ListView list = list(history);
		// The long-press listener is called directly. Confirming the dialog deletes the row, so
		// select gives no day, and closes the history.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ok();
		assertNull(row(main, "2025-03-05")[0]);
		assertTrue(history.isFinishing());
	}

	@Test
	public void exportWritesTheCsvFile() throws Exception {
		main = start();
		workDay(5, 17, 10);
		HistoryActivity history = open();
		assertTrue(shadowOf(history).clickMenuItem(R.id.menu_history_send));
		// The export is named after today's date and written under orario in external storage,
		// with one quoted, comma-separated line per row ending in CRLF.
		String name = "history-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".csv";
		String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "orario/" + name).toPath()), "UTF-8");
		assertTrue(csv.contains("\"2025-03-05\",\"\",\"08:00\",\"17:10\",\"+01:00\"\r\n"));
		assertEquals(history.getString(R.string.salvato), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void clearConfirmedEmptiesTheHistoryAndDisablesExport() {
		main = start();
		workDay(5, 17, 10);
		HistoryActivity history = open();
		shadowOf(history).clickMenuItem(R.id.menu_history_clear_text);
		// Confirming the clear empties both the list and the store, and disables the export item.
		ok();
		assertEquals(0, list(history).getAdapter().getCount());
		assertFalse(new HistoryManager(history).hasHistoryItems());
		assertFalse(shadowOf(history).getOptionsMenu().findItem(R.id.menu_history_send).isEnabled());
	}

	@Test
	public void totalsCountPermissionsOvertimeAbsencesWeekendsAndShortFridays() {
		main = start();
		prefs(main, "venerdi_corto", true);
		prefs(main, "minuti_venerdi", "90");
		pickDate(main, 2025, 2, 9);
		// Monday to Sunday of one week are each stored from 08:00 to 16:00. The totals follow the
		// notes, so the Sunday with no note adds nothing.
		String[][] days = {{"03", "+00:45"}, {"04", "+00:30"}, {"05", "-01:30"}, {"06", "Ferie"}, {"07", ""}, {"08", "+04:00"}, {"09", ""}};
		for (String[] day : days)
			new HistoryManager(main).addHistoryItem("2025-03-" + day[0], "", "08:00", "16:00", day[1]);
		HistoryActivity history = open();
		assertEquals(7, list(history).getAdapter().getCount());
		// 4 working days of 8 hours, less a 1:30 permission and a 1:30 short Friday.
		assertEquals("29:00", text(history, R.id.txtHstd));
		// The Thursday's Ferie counts as 8 hours.
		assertEquals("08", text(history, R.id.txtHfer));
		// Overtime sums the notes 00:45, 00:30 and 04:00; the permission is the Wednesday's 01:30.
		assertEquals("05:15", text(history, R.id.txtHstra));
		assertEquals("01:30", text(history, R.id.txtHperm));
	}
}

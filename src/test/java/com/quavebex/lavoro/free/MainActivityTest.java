/*
 * Robolectric tests that drive MainActivity the way a user would, through the Screen helpers. They
 * pick dates and times in its dialogs, then check the cards, the text views and the history row
 * stored for the day. A row reads day, entry, exit and note, and a row with no exit yet holds
 * 99:99. Most tests first move to WED, where the 8-hour default turns entry 08:00 into an expected
 * exit of 16:00.
 */
package com.quavebex.lavoro.free;

import static com.quavebex.lavoro.free.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quavebex.lavoro.free.history.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// 2025-03-05 is a Wednesday, a working day.
	private static final String WED = "2025-03-05";

	/**
	 * pickDate's month is 0-based, so 2 picks March and this lands on WED.
	 */
	private MainActivity workingDay() {
		MainActivity main = start();
		pickDate(main, 2025, 2, 5);
		return main;
	}

	/**
	 * Formats now as HH:mm in a fixed US locale. Tests take it just before and just after a button
	 * stores the time, so a minute rollover between click and check still passes.
	 */
	private static String now() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	@Test
	public void startStoresTheExpectedExitOfTheLastDayAndReminds() {
		MainActivity first = start();
		prefs(first, "post_notifica", true);
		prefs(first, "venerdi_corto", true);
		prefs(first, "minuti_venerdi", "90");
		// 2025-03-07 is a Friday: its own short-Friday rule applies, whatever day it is today.
		new HistoryManager(first).addHistoryItem("2025-03-07", "", "08:00", "99:99", "-01:15");
		// The second start reloads the newest row. Its open exit becomes the expected one, 08:00
		// plus 8 hours less the 90 Friday minutes, which is 14:30. The note stays, and the date
		// view moves to today.
		MainActivity main = start();
		assertEquals("14:30", row(main, "2025-03-07")[2]);
		assertEquals("-01:15", row(main, "2025-03-07")[3]);
		assertEquals(new SimpleDateFormat("EEE\n d MMM yyyy", Locale.US).format(new Date()), text(main, R.id.dayView));
		// With post_notifica on, start also opens a dialog whose message is notif_perm followed by
		// that row's date.
		assertEquals(main.getString(R.string.notif_perm) + " 2025-03-07", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void pickingADateLoadsAndSavesItsRow() {
		MainActivity main = start();
		new HistoryManager(main).addHistoryItem(WED, "", "08:00", "17:00", "");
		// Picking a date that has a row fills the entry and exit views from it.
		pickDate(main, 2025, 2, 5);
		assertEquals("Wed\n 5 Mar 2025", text(main, R.id.dayView));
		assertEquals("08:00", text(main, R.id.txtOraIn));
		assertEquals("17:00", text(main, R.id.txtOraOut));
		// Leaving for a date without a row stores a fresh one: empty day, entry 00:00, exit 99:99
		// and no note.
		pickDate(main, 2025, 2, 6);
		assertArrayEquals(new String[] {"", "00:00", "99:99", ""}, row(main, "2025-03-06"));
	}

	@Test
	public void entryTimeGivesExpectedExitAndLateEntryAPermission() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		assertEquals("16:00", card(main, R.id.Card01));
		assertNull(card(main, R.id.CardPermessi));
		assertArrayEquals(new String[] {"", "08:00", "99:99", ""}, row(main, WED));

		// 09:10 is 70 minutes late, which rounds up to the quarter as 01:15. The expected exit
		// stays 16:00, and the permission is stored as a negative note.
		pickTime(main, R.id.txtOraIn, 9, 10);
		assertEquals("16:00", card(main, R.id.Card01));
		assertEquals("01:15", card(main, R.id.CardPermessi));
		assertEquals("-01:15", row(main, WED)[3]);
	}

	@Test
	public void entryNowStoresTheCurrentTime() {
		MainActivity main = workingDay();
		String before = now();
		main.findViewById(R.id.btnIn).performClick();
		String shown = text(main, R.id.txtOraIn);
		assertTrue(shown.equals(before) || shown.equals(now()));
		assertEquals(shown, row(main, WED)[1]);
	}

	@Test
	public void exitTimeGivesOvertimeOrPermission() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		// 17:10 is 70 minutes over, which rounds down to the quarter as 1:00 and is stored as
		// +01:00.
		pickTime(main, R.id.txtOraOut, 17, 10);
		assertEquals("1:00", card(main, R.id.CardStaordinari));
		assertArrayEquals(new String[] {"", "08:00", "17:10", "+01:00"}, row(main, WED));

		// 15:20 is 40 minutes short, which rounds up to 0:45. The same card shows it, and the note
		// turns negative.
		pickTime(main, R.id.txtOraOut, 15, 20);
		assertEquals("0:45", card(main, R.id.CardStaordinari));
		assertEquals("-00:45", row(main, WED)[3]);
	}

	@Test
	public void reopeningAnOvertimeDayKeepsItsNote() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		// 17:20 is 80 minutes over, or 01:15 after rounding down; reloading WED from another date
		// must leave that note as it is.
		pickTime(main, R.id.txtOraOut, 17, 20);
		pickDate(main, 2025, 2, 6);
		pickDate(main, 2025, 2, 5);
		assertEquals("+01:15", row(main, WED)[3]);
	}

	@Test
	public void exitNowStoresTheCurrentTime() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		String before = now();
		main.findViewById(R.id.btnOut).performClick();
		String shown = text(main, R.id.txtOraOut);
		assertTrue(shown.equals(before) || shown.equals(now()));
		assertEquals(shown, row(main, WED)[2]);
	}

	@Test
	public void longPressClearsTheExit() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 9, 10);
		pickTime(main, R.id.txtOraOut, 18, 0);
		// Clearing the exit stores 99:99 again, as if no exit had been picked.
		main.findViewById(R.id.txtOraOut).performLongClick();
		assertEquals("--:--", text(main, R.id.txtOraOut));
		assertNull(card(main, R.id.CardStaordinari));
		// The late entry's permission comes back in place of the overtime.
		assertArrayEquals(new String[] {"", "09:10", "99:99", "-01:15"}, row(main, WED));
	}

	@Test
	public void absenceShowsItsLabelAndTakesFromTheBalances() {
		MainActivity main = workingDay();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		main.findViewById(R.id.btnOpzioni).performClick();
		// Item 0 of the options dialog is Ferie. Confirming it with the default hours takes a full
		// 8-hour day from ore_ferie, from 0 down to -8.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok();
		assertEquals("Ferie", text(main, R.id.txtOraIn));
		assertEquals("Ferie", row(main, WED)[3]);
		assertEquals(-8f, prefs.getFloat("ore_ferie", 0), 0);

		main.findViewById(R.id.btnOpzioni).performClick();
		// Item 2 marks the day Giornata and takes one day from giornate; the 8 Ferie hours taken
		// before are not given back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ok();
		assertEquals("Giornata", row(main, WED)[3]);
		assertEquals(-1, prefs.getInt("giornate", 0));
		assertEquals(-8f, prefs.getFloat("ore_ferie", 0), 0);

		// Cleared hours take nothing off.
		main.findViewById(R.id.btnOpzioni).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.DialogOreFerieInputOre)).setText("");
		ok();
		assertEquals(-8f, prefs.getFloat("ore_ferie", 0), 0);
	}

	@Test
	public void bellSetsTheReminderThatPostsTheExitTime() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		main.findViewById(R.id.btn_Bell).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm is set 15 minutes before the 16:00 expected exit.
		assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
		// Firing the alarm and running the main looper delivers the broadcast, whose notification
		// text is the expected exit.
		alarms.fireAlarm(alarm);
		idle();
		Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("16:00", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The next day has no entry and so no expected exit, and the bell shows a toast.
		pickDate(main, 2025, 2, 6);
		main.findViewById(R.id.btn_Bell).performClick();
		assertEquals("Non ho un orario di uscita previsto", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsChangeTheDayOnReturn() {
		MainActivity main = workingDay();
		pickTime(main, R.id.txtOraIn, 8, 0);
		ShadowActivity shadow = shadowOf(main);
		shadow.clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
		((EditTextPreference) settings.findPreference("preferences_orelavoro")).setText("7");
		// Even a cancelled result makes the main screen read the settings again: 7 working hours
		// move the expected exit to 15:00.
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("15:00", card(main, R.id.Card01));
		// A cleared setting falls back to its default.
		((EditTextPreference) settings.findPreference("preferences_orelavoro")).setText("");
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("16:00", card(main, R.id.Card01));
	}

	@Test
	public void residuiShowsAndSetsTheBalancesThatAbsencesTakeFrom() {
		MainActivity main = workingDay();
		shadowOf(main).clickMenuItem(R.id.residui);
		ResiduiActivity residui = Robolectric.buildActivity(ResiduiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With no balances saved yet, the fields show the defaults as Java prints them: 0.0 for
		// float hours and 0 for days.
		assertEquals("0.0", text(residui, R.id.ore_ferie));
		assertEquals("0", text(residui, R.id.giornate));
		((EditText) residui.findViewById(R.id.ore_ferie)).setText("");
		// An empty field cannot parse, so the save is refused and the screen stays open.
		residui.findViewById(R.id.salva).performClick();
		assertFalse(residui.isFinishing());
		((EditText) residui.findViewById(R.id.ore_ferie)).setText("40");
		residui.findViewById(R.id.salva).performClick();
		assertTrue(residui.isFinishing());

		main.findViewById(R.id.btnOpzioni).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok();
		// A new screen, built without the menu intent, reads the saved balances: 40 less the 8
		// Ferie hours is 32.0.
		residui = Robolectric.buildActivity(ResiduiActivity.class).setup().get();
		assertEquals("32.0", text(residui, R.id.ore_ferie));
	}

	@Test
	public void aboutOpensTheHelp() {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.about);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(help.getString(R.string.help_text), text(help, R.id.about_credits));
	}

	@Test
	public void overtimeAndPermissionsAreRoundedToTheQuarter() {
		MainActivity main = workingDay();
		// 50 minutes late rounds up to a full hour of permission.
		pickTime(main, R.id.txtOraIn, 8, 50);
		assertEquals("01:00", card(main, R.id.CardPermessi));
		pickTime(main, R.id.txtOraIn, 8, 0);
		// 20 minutes over count for nothing: no overtime card and an empty note.
		pickTime(main, R.id.txtOraOut, 16, 20);
		assertNull(card(main, R.id.CardStaordinari));
		assertEquals("", row(main, WED)[3]);
		pickTime(main, R.id.txtOraOut, 15, 10);
		assertEquals("-01:00", row(main, WED)[3]);
		prefs(main, "stra_15min", false);
		// stra_15min is written straight to the preferences, and WED is picked again before the
		// next exit.
		pickDate(main, 2025, 2, 5);
		pickTime(main, R.id.txtOraOut, 16, 50);
		// With quarter rounding off, 50 minutes over stay exact.
		assertEquals("0:50", card(main, R.id.CardStaordinari));
		assertEquals("+00:50", row(main, WED)[3]);
	}

	@Test
	public void earlyEntryCountsAsOvertimeFromTheMinimum() {
		MainActivity main = start();
		prefs(main, "stra_prima", true);
		pickDate(main, 2025, 2, 5);
		// With stra_prima on, entering 20 minutes early gives nothing, and the expected exit stays
		// 16:00.
		pickTime(main, R.id.txtOraIn, 7, 40);
		assertNull(card(main, R.id.CardPermessi));
		assertEquals("16:00", card(main, R.id.Card01));
		pickTime(main, R.id.txtOraIn, 7, 0);
		assertEquals("01:00", card(main, R.id.CardPermessi));
		pickTime(main, R.id.txtOraOut, 17, 0);
		// The exit's hour and the early hour add up.
		assertEquals("+02:00", row(main, WED)[3]);
	}

	@Test
	public void shortFridaysWeekendsAndHolidays() {
		MainActivity main = start();
		prefs(main, "venerdi_corto", true);
		prefs(main, "minuti_venerdi", "90");
		pickDate(main, 2025, 2, 7);
		pickTime(main, R.id.txtOraIn, 8, 0);
		// With venerdi_corto on, a Friday's expected exit is 90 minutes earlier: 16:00 less 1:30
		// is 14:30.
		assertEquals("14:30", card(main, R.id.Card01));
		pickTime(main, R.id.txtOraOut, 17, 0);
		// Leaving at 17:00 is stored as +01:00 followed by no PD, not as the 2:30 past 14:30.
		assertEquals("+01:00 no PD", row(main, "2025-03-07")[3]);

		// With 5 working days a Saturday has no expected exit, and every hour is overtime.
		pickDate(main, 2025, 2, 8);
		pickTime(main, R.id.txtOraIn, 8, 0);
		assertNull(card(main, R.id.Card01));
		pickTime(main, R.id.txtOraOut, 12, 0);
		assertEquals("+04:00", row(main, "2025-03-08")[3]);
		// Setting the working days to sabato makes the Saturday a working day once it is picked
		// again.
		prefs(main, "preferences_gglavoro", "sabato");
		pickDate(main, 2025, 2, 8);
		assertEquals("16:00", card(main, R.id.Card01));

		// Month 11 is December. This Monday is the holiday case, so entering at 08:00 gives no
		// expected exit.
		pickDate(main, 2025, 11, 8);
		pickTime(main, R.id.txtOraIn, 8, 0);
		assertNull(card(main, R.id.Card01));
	}
}

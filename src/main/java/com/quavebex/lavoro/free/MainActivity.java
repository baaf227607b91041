/*
 * Records one working day at a time: the user picks a date and sets entry and exit times, either
 * with pickers, with the current-time buttons, or by choosing an absence. Each change runs
 * Calcola_orari, which works out the expected exit, any overtime or permission, and the note text,
 * and then Salva_db stores a row keyed by the yyyy-MM-dd date through HistoryManager. All methods
 * share the static fields for the selected date, the raw and derived times, the note and the
 * settings that Leggi_preferenze reads from SharedPreferences. Order matters: initializeVariables
 * must bind the views and create historyManager before Controllo_Ultimo_Giorno or Leggi_db run,
 * because both end in Calcola_orari, which draws on the cards. The bell button schedules an alarm
 * that fires shortly before the expected exit.
 */
package com.quavebex.lavoro.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavebex.lavoro.free.history.HistoryActivity;
import com.quavebex.lavoro.free.history.HistoryManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends Activity {

	private HistoryManager historyManager;

	private TextView txtIn;
	private TextView txtOut;
	private TextView txtGiorno;
	private Button btnIn;
	private Button btnOut;
	private Button btnOpz;
	private Button btnBell;

	/**
	 * Read from "post_notifica". When true, Controllo_Ultimo_Giorno shows a reminder at startup if
	 * the last stored day ended with a signed note.
	 */
	private static Boolean PostNotifica;

	/**
	 * Minutes before the expected exit at which Notifica_Uscita sets its alarm. Read from
	 * "minuti_notifica" through intero, so bad text gives 15.
	 */
	private static int minuti_notifica;
	public static final String MIME_TEXT_PLAIN = "text/plain";

	/**
	 * Only 5 or 6. With 5, Calcola_orari treats Saturday as a non-working day.
	 */
	public static int GiorniDiLavoro; // se 5 lavora meno il sabato
	/**
	 * Whole hours added to the effective entry to get the expected exit.
	 */
	public static int OreDiLavoro;
	/**
	 * Lunch-break minutes: 0, 30, 45 or 60. Calcola_orari sets it to 0 on a Friday without lunch,
	 * and it stays 0 until Leggi_preferenze runs again.
	 */
	private static int PausaMensa;

	/**
	 * Read from "festivita". When true, the fixed dates in GiornoFestivo are handled like a
	 * Sunday, with no overtime or permission.
	 */
	private static Boolean Holydays;
	/**
	 * Leggi_preferenze forces this to false when there is no lunch break at all.
	 */
	private static Boolean MensaVenerdi;
	/**
	 * Minutes taken off the expected exit on a Friday when VenerdiCorto is on.
	 */
	public static int minutiVenerdi;
	public static Boolean VenerdiCorto;

	/**
	 * Locale for the weekday and date text, chosen from the LocaleManager country code: IT, FR or
	 * DE, otherwise US.
	 */
	public static Locale loc;

	/**
	 * When true, minutes before 8:00 count as overtime. Calcola_orari clears it while tipoFlex is
	 * 2, and it stays cleared until Leggi_preferenze reloads it.
	 */
	private static Boolean StraPrimadelle8;
	/**
	 * When true, accepted overtime minutes are rounded down to a multiple of 15.
	 */
	private static Boolean StraRound15min;
	/**
	 * Minimum overtime in minutes. Below it, a difference of less than an hour is ignored.
	 */
	public static int StaordinarioMinimo;

	/**
	 * Whether the exit reminder is set. Read from "bell", and cleared together with the stored
	 * flag when the chosen date has no row.
	 */
	private static Boolean Bell;

	private static Card Card1;// uscita prevista
	private static Card Card2;// straordinario
	private static Card Card3;// permessi

	/**
	 * A Calendar.DAY_OF_WEEK constant for the selected date. Calcola_orari compares it with
	 * FRIDAY, SATURDAY and SUNDAY.
	 */
	private static int day_of_week;
	/**
	 * mYear, mMonth and mDay are the selected date. The month is 0-based, as in Calendar and the
	 * date picker.
	 */
	public static int mYear;
	public static int mMonth;
	public static int mDay;
	/**
	 * The yyyy-MM-dd key of the selected day's row in HistoryManager. Both Salva_db and Leggi_db
	 * use it.
	 */
	private static String formattedDate;
	private static String weekDay;
	/**
	 * The note stored with the row. It holds an absence label from R.array.Assenze, or a signed
	 * result such as "+01:30" or "-00:45", which may end with " no PD".
	 */
	private static String noteTxt;
	/**
	 * Value 2 selects the third flexible option. Calcola_orari then uses reference hour 12 and
	 * moves any earlier entry up to 7:30.
	 */
	private static int tipoFlex = 0; // variabile con gli orari di ingresso
									 // 0=8:00
									 // 1=9:00
	private static int hour_in = 0;
	/**
	 * hour_in and minute_in are the entry used for the arithmetic after clamping. For example,
	 * 7:40 becomes 8:00 when early overtime is off and tipoFlex is 0.
	 */
	private static int minute_in = 0;
	/**
	 * The entry actually set by the user and stored in the row. An entry of 0:00 is treated as no
	 * entry.
	 */
	private static int hour_reale_in = 0;
	private static int minute_reale_in = 0;
	/**
	 * 99 in hour_out and minute_out means no exit yet. It is stored as "99:99".
	 */
	private static int hour_out = 99;
	private static int minute_out = 99;
	private static int hour_prev, minute_prev;// orario di uscita calcolato
											  // dall'applicazione 99/99 =
											  // nessu orario di uscita

	static final int PERM = 0;
	/**
	 * PERM (0) and STRA (1) select which boolean extra Notifica puts on its intent.
	 */
	static final int STRA = 1;
	/**
	 * Shared by all three screens started for a result. onActivityResult does not check the code,
	 * so any return from them reloads the current day.
	 */
	public static final int HISTORY_REQUEST_CODE = 47820;

	private String version;
	private int pCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// With false, only settings that were never written get their XML defaults, so user values
		// are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// initializeVariables reads the settings, sets today's date, binds the views and creates
		// historyManager. Controllo_Ultimo_Giorno then recomputes the last stored day, and
		// Leggi_db loads and draws today.
		initializeVariables();
		Controllo_Ultimo_Giorno();
		Leggi_db();
		// Finestra con advertising
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// selezione data
		txtGiorno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives a 0-based month, which matches mMonth.
				DatePickerDialog mDatePicker = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
						// data
						mYear = selectedyear;
						mMonth = selectedmonth;
						mDay = selectedday;
						noteTxt = "";
						txtGiorno.setText(Calcola_data(mYear, mMonth, mDay));
						// Leggi_db loads the new date's row, or resets to an empty day. Salva_db
						// then writes it back, so a date with no row gets one with entry "00:00"
						// and exit "99:99".
						Leggi_db();

						Salva_db();

					}
				}, mYear, mMonth, mDay);
				mDatePicker.setTitle(R.string.DlgSelectDate);
				mDatePicker.show();
			}
		});

		// selezione ora Ingresso
		txtIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						// The note is cleared so that an earlier absence label no longer makes
						// Calcola_orari show the whole-day view. The text scale that an absence
						// may have shrunk is reset as well.
						hour_reale_in = selectedHour;
						minute_reale_in = selectedMinute;
						noteTxt = "";// potrebbe essere compilato con ferie
						// sabato

						txtIn.setTextScaleX(1);

						// Recompute first, so that Salva_db stores the note that Calcola_orari
						// produced.
						Calcola_orari();
						Salva_db();
						Card1Zoom();
					}
				}, hour_reale_in, minute_reale_in, true);// Yes 24 hour time
				mTimePicker.setTitle(R.string.DlgSelectTime);
				mTimePicker.show();
			}
		});
		// selezione ora di uscita
		txtOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						// Setting an exit clears any absence note and recomputes overtime or
						// permission against the expected exit.
						hour_out = selectedHour;
						minute_out = selectedMinute;
						noteTxt = "";
						Calcola_orari();
						Salva_db();

					}
				}, hour_out, minute_out, true);// Yes 24 hour time
				mTimePicker.setTitle(R.string.DlgSelectTime);
				mTimePicker.show();
			}
		});
		// cancella ora di uscita
		txtOut.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				hour_out = 99; // se 99 allora non c'è ora di uscita
				minute_out = 99;
				noteTxt = "";
				Calcola_orari();
				Salva_db();
				// Consumed, so the tap's time picker does not open as well.
				return true;
			}
		});
		// ora corrente in entrata
		btnIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stamps the entry with the current time on the device clock, at minute
				// resolution.
				Calendar c = Calendar.getInstance();
				hour_reale_in = c.get(Calendar.HOUR_OF_DAY);
				minute_reale_in = c.get(Calendar.MINUTE);
				noteTxt = "";// potrebbe essere compilato con assenze

				txtIn.setTextScaleX(1);

				Calcola_orari();
				Salva_db();
				Card1Zoom();
			}
		});
		// ora corrente in uscita
		btnOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stamps the exit with the current device time.
				Calendar c = Calendar.getInstance();
				hour_out = c.get(Calendar.HOUR_OF_DAY);
				minute_out = c.get(Calendar.MINUTE);

				noteTxt = "";// potrebbe essere compilato con assenze
				Calcola_orari();
				Salva_db();
			}
		});
		// visualizza le opzioni / assenze
		btnOpz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setup the alert builder
				final String[] items = getResources().getStringArray(R.array.Assenze);

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(R.string.DlgOptions);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// An absence records a nominal day: entry 8:00, and exit 8 + OreDiLavoro
						// hours with PausaMensa minutes. For example, 8 hours and 30 minutes of
						// lunch give 16:30. The label goes into noteTxt, so Calcola_orari shows it
						// instead of the times.
						hour_reale_in = 8;
						minute_reale_in = 0;
						hour_out = hour_reale_in + OreDiLavoro;
						minute_out = minute_reale_in + PausaMensa;
						noteTxt = items[item];
						// Items 1, 2, 3, 4, 5, 8 and 9 draw the entry text at 0.8 horizontal
						// scale. Calcola_orari uses the same set when it redraws.
						if (item == 1 || item == 2 || item == 3 || item == 4 || item == 5 || item == 8 || item == 9)//ore fisse
							 txtIn.setTextScaleX(0.8f);
						else{
							 txtIn.setTextScaleX(1);
							 }
						// Items 0, 1, 2 and 6 also open the deduction prompt. The dialog is not
						// modal for this code, so Calcola_orari and Salva_db run before the user
						// answers it.
						if (item == 0 || item == 1 || item == 2 || item == 6)	
							 scala_ore(item);//decurtazione ore
							 
						Calcola_orari();
						Salva_db();

					}
				});

				// show the alert dialog
				builder.show();

			}
		});
		// visualizza notifica lista residui
		btnBell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Schedules the reminder from the expected exit that the last Calcola_orari left
				// in hour_prev.
				Notifica_Uscita();
			}

		});
	}
	/**
	 * Prompts for hours to take off a balance in the default SharedPreferences: 0 from ore_ferie,
	 * 1 from ore_banca, 6 from ore_permessi, while 2 takes one day off giornate without showing
	 * the field. Any other position shows the generic text, and OK writes nothing.
	 */
	public void scala_ore(final int position) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String msg = "Inserisci ore da scalare ";
		if (position == 0)
		   msg = msg + "dal monte ferie";
		if (position == 1)
		   msg = msg + "dalla banca ore";
		if (position == 2)
		   msg = "Scalo 1 giornata?";
		if (position == 6)
		   msg = msg + "dai permessi";
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_input, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.DialogOreFerieInputOre);
		// Pre-filled with one full working day in hours, for example "8".
		userInput.setText(String.valueOf(OreDiLavoro));
		if (position==2)
		   userInput.setVisibility(View.INVISIBLE);
		else
			userInput.setVisibility(View.VISIBLE);
		// Not cancelable, so only OK or Cancel closes the prompt.
		alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Empty or non-numeric text takes nothing off. For option 2 the hidden field still
				// holds OreDiLavoro, so it parses.
				Editable res = userInput.getText();
				// Moves the cursor to the end of the current text. It does not change the value
				// that gets parsed.
				Selection.setSelection(res, userInput.length()); // sets cursor
																 // at end of
																 // input
																 // field
				float OreImm;
				try {
					OreImm = Float.valueOf(res.toString());
				} catch (NumberFormatException e) {
					dialog.dismiss();
					return;
				}
				// Missing keys start at 0, so a balance can go negative. All four new values are
				// computed, but only the one for position is written. For example, ore_ferie 40
				// with input 8 stores 32.
				float ff = prefs.getFloat("ore_ferie", 0);
				float fb = prefs.getFloat("ore_banca", 0);
				float fp = prefs.getFloat("ore_permessi", 0);
				int ig = prefs.getInt("giornate", 0);
				ff=ff-OreImm;
				fp=fp-OreImm;
				fb=fb-OreImm;
				ig=ig-1;
				SharedPreferences.Editor editor = prefs.edit();
				if (position == 0)
					editor.putFloat("ore_ferie", ff);
				if (position == 1)
					editor.putFloat("ore_banca", fb);
				if (position == 2)
					editor.putInt("giornate", ig);
				if (position == 6)
					editor.putFloat("ore_permessi", fp);
				// apply writes asynchronously. The new balance is visible to this
				// SharedPreferences instance at once.
				editor.apply();

				dialog.dismiss();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
	/**
	 * Copies every setting into the static fields. It is called from initializeVariables, Leggi_db
	 * and onActivityResult, so changes made in PreferencesActivity take effect on return.
	 */
	private void Leggi_preferenze() {

		String locale = LocaleManager.getCountry(this);
		loc = Locale.US;
		if (locale.equals("IT"))
			loc = Locale.ITALIAN;
		if (locale.equals("FR"))
			loc = Locale.FRANCE;
		if (locale.equals("DE"))
			loc = Locale.GERMAN;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		PostNotifica = prefs.getBoolean("post_notifica", false);// default false
		Holydays = prefs.getBoolean("festivita", true);
		StraPrimadelle8 = prefs.getBoolean("stra_prima", false);// default false
		StraRound15min = prefs.getBoolean("stra_15min", true);// default true
		Bell = prefs.getBoolean("bell", false);// default false

		// The stored value is matched against R.array.giorni_di_lavoro. A match at index 0, or no
		// match, gives a 5-day week, and any later index gives 6.
		String ggw = prefs.getString("preferences_gglavoro", "week");
		String[] weekday = getResources().getStringArray(R.array.giorni_di_lavoro);
		int index = -1;
		for (int i = 0; i < weekday.length; i++)
			if (weekday[i].equals(ggw)) {
				index = i;
				break;
			}
		GiorniDiLavoro = 5;
		if (index > 0)
			GiorniDiLavoro = 6;
		String ore = prefs.getString("preferences_orelavoro", "8");
		// These settings are stored as strings; empty or non-numeric text gives the default.
		OreDiLavoro = intero(ore, 8);
		// tipoFlex is set by matching three string resources. If none matches, it keeps its
		// previous value, which is 0 at class load.
		String tipoing = prefs.getString("orario_fisso_var", getResources().getString(R.string.preference_fisso));
		// Orario ingresso
		if (tipoing.equals(getResources().getString(R.string.preference_fisso)))
			tipoFlex = 0;
		if (tipoing.equals(getResources().getString(R.string.preference_flex1)))
			tipoFlex = 1;
		if (tipoing.equals(getResources().getString(R.string.preference_flex2)))
			tipoFlex = 2;

		String MinNot = prefs.getString("minuti_notif", "15");
		minuti_notifica = intero(MinNot, 15);
		String MinS = prefs.getString("stra_minuti", "30");
		StaordinarioMinimo = intero(MinS, 30);
		VenerdiCorto = prefs.getBoolean("venerdi_corto", false);
		String minutiS = prefs.getString("minuti_venerdi", "60");
		minutiVenerdi = intero(minutiS, 60);

		// Pausa mensa
		String mmensa = prefs.getString("preferences_pausamensa", getResources().getString(R.string.preference_nomensa));
		// The index in R.array.pausa_mensa maps 1 to 30, 2 to 45 and 3 to 60 minutes. Index 0 or
		// no match gives 0.
		String[] kmensa = getResources().getStringArray(R.array.pausa_mensa);
		index = -1;
		for (int i = 0; i < kmensa.length; i++)
			if (kmensa[i].equals(mmensa)) {
				index = i;
				break;
			}

		// 0=nessuna mensa,1=mezz'ora,2=45min,3=1H
		PausaMensa = 0;
		if (index == 1)
			PausaMensa = 30;
		if (index == 2)
			PausaMensa = 45;
		if (index == 3)
			PausaMensa = 60;

		MensaVenerdi = prefs.getBoolean("venerdi_mensa", true);
		if (PausaMensa == 0)
			MensaVenerdi = false;
	}

	private void initializeVariables() {

		// versione da applicaiton context
		PackageManager manager = this.getPackageManager();
		String PackageName = getPackageName();
		version = "";
		pCode = 0;

		// The version is kept for showAbout. If the package lookup fails, it stays "" and pCode
		// stays 0.
		try {
			version = manager.getPackageInfo(PackageName, 0).versionName;
			pCode = manager.getPackageInfo(PackageName, 0).versionCode;

			Log.e("Versione ", version + " " + String.valueOf(pCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Getting an instance of calendar
         Leggi_preferenze();
		// Leggi_preferenze runs first because loc, which the weekday formatters below need, comes
		// from it.
		Calendar c = Calendar.getInstance();
		// Today's row key, for example "yyyy-MM-dd" filled with the current date in the US locale,
		// so the digits do not depend on the locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		formattedDate = df.format(c.getTime());

		day_of_week = c.get(Calendar.DAY_OF_WEEK);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);

		SimpleDateFormat df1 = new SimpleDateFormat("E", loc);
		weekDay = df1.format(c.getTime());

		noteTxt = "";
		// richiede il riferimento ai widget
		txtGiorno = (TextView) findViewById(R.id.dayView);
		// Weekday on the first line and the day, month and year on the second.
		SimpleDateFormat format = new SimpleDateFormat("EEE\n d MMM yyyy", loc);
		txtGiorno.setText(format.format(c.getTime()));
		txtIn = (TextView) findViewById(R.id.txtOraIn);
		txtOut = (TextView) findViewById(R.id.txtOraOut);
		btnIn = (Button) findViewById(R.id.btnIn);
		btnOut = (Button) findViewById(R.id.btnOut);
		btnOpz = (Button) findViewById(R.id.btnOpzioni);
		btnBell = (Button) findViewById(R.id.btn_Bell);

		// historyManager must exist before Controllo_Ultimo_Giorno and Leggi_db, which both query
		// it.
		historyManager = new HistoryManager(this);
		historyManager.trimHistory();

		Card1 = (Card) findViewById(R.id.Card01);
		Card2 = (Card) findViewById(R.id.CardStaordinari);
		Card3 = (Card) findViewById(R.id.CardPermessi);

		// All three cards start hidden. Calcola_orari decides which ones to show.
		Card1.setText(getResources().getString(R.string.UscPrev));
		Card1.setOre(getResources().getString(R.string.Prevista));
		Card1.setVisibility(View.INVISIBLE);

		Card2.setText(getResources().getString(R.string.Straordinario));
		Card2.setOre(getResources().getString(R.string.Prevista));
		Card2.setVisibility(View.INVISIBLE);

		Card3.setText(getResources().getString(R.string.txtPermessoIngresso));
		Card3.setOre(getResources().getString(R.string.Prevista));
		Card3.setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Settings are reloaded on every return, whatever the result code.
		Leggi_preferenze();

		if (resultCode == Activity.RESULT_OK) {
			// so that when we return we don't go back to history item
			// selection

			int itemNumber = intent.getIntExtra("ITEM_NUMBER", -1);

			// A history pick returns ITEM_NUMBER ≥ 0 and DATA as yyyy-MM-dd. That date becomes the
			// selected day. If DATA fails to parse, formattedDate has already changed but the
			// calendar fields keep their old values.
			if (itemNumber >= 0) {
				formattedDate = intent.getStringExtra("DATA");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date dt1;
				try {
					dt1 = format.parse(formattedDate);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dt1);
					day_of_week = cal.get(Calendar.DAY_OF_WEEK);
					mYear = cal.get(Calendar.YEAR);
					mMonth = cal.get(Calendar.MONTH);
					mDay = cal.get(Calendar.DATE);
					SimpleDateFormat df1 = new SimpleDateFormat("E", loc);
					weekDay = df1.format(cal.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Leggi_db();
			}
			Log.e("ActRes ", "Result_OK");
		}
		// A cancelled return reloads the current day, so new settings are applied to it.
		if (resultCode == Activity.RESULT_CANCELED)
			Leggi_db();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings, history and residui are started for a result so that onActivityResult redraws
		// on return. The help screen is started without a result.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		switch (item.getItemId()) {
		case R.id.menu_settings:
			intent.setClassName(this, PreferencesActivity.class.getName());
			startActivityForResult(intent, HISTORY_REQUEST_CODE);
			break;
		case R.id.history:
			intent.setClassName(this, HistoryActivity.class.getName());
			startActivityForResult(intent, HISTORY_REQUEST_CODE);
			break;
		case R.id.residui:
			intent.setClassName(this, ResiduiActivity.class.getName());
			startActivityForResult(intent, HISTORY_REQUEST_CODE);

			break;
		case R.id.about:
			intent.setClassName(this, HelpActivity.class.getName());
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets formattedDate, day_of_week and weekDay for the given day and returns the two-line
	 * display text. It does not touch mYear, mMonth or mDay, and Month is 0-based.
	 */
	private String Calcola_data(int Year, int Month, int Day) {
		Calendar cal = new GregorianCalendar(Year, Month, Day);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		formattedDate = df.format(cal.getTime());

		day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		SimpleDateFormat df1 = new SimpleDateFormat("E", loc);
		weekDay = df1.format(cal.getTime());
		SimpleDateFormat df2 = new SimpleDateFormat("EEE\n d MMM yyyy", loc);
		return df2.format(cal.getTime());
	}

	/**
	 * Derives the effective entry, the expected exit (hour_prev:minute_prev), the overtime or
	 * permission, and noteTxt from the raw times and settings, then updates the texts and cards.
	 * It needs the views bound and the settings loaded.
	 */
	private void Calcola_orari() {
		// calcolo le ore di straodinario o permesso

		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		Date d1 = null;
		Date d2 = null;

		int straord_ingresso = 0; // minuti di prima delle h8:00
		int min_straing = 0;

		// Every card starts hidden on each pass. Only the branches below show them again.
		Card1.setVisibility(View.INVISIBLE);
		Card2.setVisibility(View.INVISIBLE);
		Card3.setVisibility(View.INVISIBLE);
		if (tipoFlex == 2)
			StraPrimadelle8 = false;
		// Calcolo ore di ingresso
		if ((StraPrimadelle8 == true) || (hour_reale_in >= 8) || (tipoFlex == 2)) {
			hour_in = hour_reale_in;
			minute_in = minute_reale_in;
		} else {
			hour_in = 8;
			minute_in = 0;
		}
		// With tipoFlex 2, && binds tighter than ||, so any entry before 7:30 becomes 7:30. For
		// example, 6:50 and 7:10 become 7:30, while 7:45 stays.
		if ((tipoFlex == 2)&&((hour_reale_in==7)&&(minute_reale_in<30)||
		   (hour_reale_in<7))){
			hour_in=7;
			minute_in=30;
			
		}
		
		// This changes the shared static value, so later calls on the same settings also see 0
		// until Leggi_preferenze restores it.
		if ((day_of_week == Calendar.FRIDAY) && (MensaVenerdi != true))
			PausaMensa = 0;
		// venerdi non fanno mensa

		if (GiornoFestivo(mMonth, mDay) || day_of_week == Calendar.SUNDAY)
			txtGiorno.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
		else
			txtGiorno.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle));

		// giorno non lavorativo: nessun calcolo di straordinario o permesso
		if (((day_of_week == Calendar.SATURDAY) && (GiorniDiLavoro == 5)) || (day_of_week == Calendar.SUNDAY) || ((GiornoFestivo(mMonth, mDay)) && (Holydays))) {
			// On a Saturday with a 5-day week, on a Sunday, and on a holiday while festivita is on,
			// the expected exit equals the entry and no overtime or permission is computed.
			hour_in = hour_reale_in;
			// The effective entry is the raw one here, so no clamping applies on such days.
			minute_in = minute_reale_in;
			hour_prev = hour_in;
			minute_prev = minute_in;
			Card1.setVisibility(View.INVISIBLE);
			Card2.setVisibility(View.INVISIBLE);// niente straordinario
		} else {// Calcolo straordinario-permessi

			// The latest on-time entry hour for each tipoFlex: 8, 9 or 12.
			int oradiriferimento=8;
			
			//orario ingresso normale 8:00 per orario fisso
			switch (tipoFlex) {
			case 0:
				oradiriferimento = 8;
				break;
			case 1:
				oradiriferimento = 9;
				break;
			case 2:
				oradiriferimento = 12;
				break;
			default:
				oradiriferimento = 8; // se nessuna
			}

			// True when the entry is no later than the reference hour on the hour. With 8, entries
			// of 7:59 and 8:00 pass, but 8:01 does not.
			if ((hour_reale_in <= oradiriferimento) && ((hour_reale_in != oradiriferimento) || (minute_reale_in <= 0))) {
				// ingresso entro l'orario di riferimento
				hour_prev = hour_in + OreDiLavoro;
				minute_prev = minute_in + PausaMensa;

				// With early overtime, the expected exit is fixed from 8:00, because the early
				// minutes are counted separately below.
				if (StraPrimadelle8 && (hour_in < 8)) {
					hour_prev = OreDiLavoro + 8;
					minute_prev = PausaMensa;
				}

			} else {
				// A late entry does not move the expected exit. The delay from the reference hour
				// becomes a permission, with minutes rounded up to 15. For example, 8:20 against 8
				// gives "-00:30", and 9:50 gives "-02:00" after the 60-minute carry.
				hour_prev = oradiriferimento + OreDiLavoro;
				minute_prev = PausaMensa;
				// permesso entrata/ritardo rispetto all'orario di riferimento
				int permesso_ingresso = hour_reale_in - oradiriferimento;
				int min_permesso = ((minute_reale_in + 14) / 15) * 15;

				if ((min_permesso >= 60)) {
					min_permesso = 0;
					permesso_ingresso++;
				}

				Card3.setVisibility(View.VISIBLE);
				Card3.setOre(pad(permesso_ingresso) + ":" + pad(min_permesso));
				Card3.setText(getResources().getString(R.string.txtPermessoIngresso));
				Card3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_orange));
				noteTxt = "-" + pad(permesso_ingresso) + ":" + pad(min_permesso);
			}
			// Card1 appears only when there is a real entry, meaning one other than 0:00.
			if ((hour_reale_in != 0) || (minute_reale_in != 0))
				Card1.setVisibility(View.VISIBLE);

			// Early overtime is the time from the entry to 8:00. For example, 7:40 gives 0:20,
			// which is discarded when the minimum is 30, and 6:00 gives 2:00 after the 60-minute
			// carry. The values stay in the locals, which are added to the exit overtime later.
			if (StraPrimadelle8 && (hour_reale_in < 8)) {
				min_straing = 60 - minute_reale_in;
				straord_ingresso = 8 - hour_reale_in;
				
				if (min_straing != 0)
					straord_ingresso = straord_ingresso - 1;
				if (min_straing == 60) {
					min_straing = 0;
					straord_ingresso = straord_ingresso + 1;
				}
				// valuta se è minore dei minuti minimi e l'ora di
				// straordinario ingresso
				if ((min_straing < StaordinarioMinimo) && (straord_ingresso <= 0)) {
					min_straing = 0;
					straord_ingresso = 0;
					Card3.setVisibility(View.INVISIBLE);
				} else {
					Card3.setVisibility(View.VISIBLE);
					Card3.setOre(pad(straord_ingresso) + ":" + pad(min_straing));
					Card3.setText("Straordinario ing.");
					Card3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_green));
					noteTxt = "+" + pad(straord_ingresso) + ":" + pad(min_straing);
				}

			}

		}

		// venerdi corto: anticipa l'uscita prevista

		if ((VenerdiCorto == true) && (day_of_week == Calendar.FRIDAY)) {
			// Takes minutiVenerdi off the expected exit and borrows hours while the minutes are
			// negative. For example, 17:00 minus 90 goes 16:-30, then 15:30.
			hour_prev = hour_prev - minutiVenerdi / 60;
			minute_prev = minute_prev - (minutiVenerdi - (minutiVenerdi / 60) * 60);

			while (minute_prev < 0) {
				minute_prev = 60 + minute_prev;
				hour_prev = hour_prev - 1;
			}

		}

		// Exit hours above 24 wrap, but 99 is kept as the no-exit marker.
		if ((hour_out > 24) && (hour_out != 99))
			hour_out -= 24;

		// minute_in (at most 59) plus PausaMensa (at most 60) stays below 120, so a single carry
		// is enough here.
		if (minute_prev >= 60) {
			minute_prev -= 60;
			hour_prev += 1;
		}
		if (hour_prev > 24)
			hour_prev -= 24;

		// A note that equals an absence label switches to the whole-day view: the label replaces
		// the entry time and no card is shown.
		if (AssenzaGiornataIntera(noteTxt) > 0) {
			
			txtIn.setText(noteTxt);
			txtOut.setText(R.string.Prevista);
			Card1.setVisibility(View.INVISIBLE);// niente uscita prevista
			Card2.setVisibility(View.INVISIBLE);// niente straordinario
			Card3.setVisibility(View.INVISIBLE);// niente straordinario
			
			int item = AssenzaGiornataIntera(noteTxt);
		if (item == 1 || item == 2 || item == 3 || item == 4 || item == 5 || item == 8 || item == 9)//ore fisse
				 txtIn.setTextScaleX(0.8f);
				else{
				 txtIn.setTextScaleX(1);
				 }
			
		} else {
			// 99 in hour_out means no exit time. Only the hour is tested.
			if (hour_out != 99) {
				Card1.setOre(noteTxt);
				// calcola le differenze in ore
				long diff=0;
				try {
					String temp = pad(hour_prev) + ":" + pad(minute_prev);
					d1 = format.parse(temp);
					temp = pad(hour_out) + ":" + pad(minute_out);
					d2 = format.parse(temp);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				diff = d2.getTime() - d1.getTime();

				int diff_min = (int) (diff / (1000 * 60) % 60);
				int diff_hour = (int) (diff / (1000 * 60 * 60));

				// Leaving early gives a permission with minutes rounded up to 15. For example,
				// 17:00 and 16:20 give -40 minutes, shown as "-00:45", and 15:50 gives -1 hour -10
				// minutes, shown as "-01:15". This overwrites any late-entry note set above.
				if ((diff_hour < 0) || (diff_min < 0)) {
					diff_min = Math.abs(diff_min);
					diff_hour = Math.abs(diff_hour);
					if ((diff_min > 0) || (diff_hour > 0)) {
						diff_min = ((diff_min + 14) / 15 * 15);
						if (diff_min >= 60) {
							diff_hour = diff_hour + 1;
							diff_min = diff_min - 60;
						}
						Card2.setVisibility(View.VISIBLE);
						Card2.setText(getResources().getString(R.string.Permesso));
						Card2Zoom();
						Card2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
						noteTxt = "-" + pad(diff_hour) + ":" + pad(diff_min);
					}
				}else{
				    // straodinario >MINIMO
				    if ((diff_min > 0) || (diff_hour > 0)) {
					// primo caso gestisco il venerd'i corto
					if ((VenerdiCorto == true) && (day_of_week == Calendar.FRIDAY) && (AssenzaGiornataIntera(noteTxt) == 0)) {
						// On a short Friday with a late exit, overtime is measured against the
						// unshortened expected exit. The marker is parked in noteTxt so that the
						// overtime note keeps it, and Card1 then shows the unshortened time.
						noteTxt = " no PD";
						// ricalcolo le ore del venerdí con l'ora prevista
						// senza la riduzione del venerdi corto
						hour_prev = hour_in + OreDiLavoro;
						minute_prev = minute_in + PausaMensa;
						if (minute_prev >= 60) {
							minute_prev -= 60;
							hour_prev += 1;
						}
					
						try {
							String temp = pad(hour_prev) + ":" + pad(minute_prev);
							d1 = format.parse(temp);
							temp = pad(hour_out) + ":" + pad(minute_out);
							d2 = format.parse(temp);
						} catch (ParseException e) {

							e.printStackTrace();
						}
						diff = d2.getTime() - d1.getTime();

						diff_min = (int) (diff / (1000 * 60) % 60);
						diff_hour = (int) (diff / (1000 * 60 * 60));

					}
					// Overtime counts from StaordinarioMinimo minutes or from one full hour. With
					// a minimum of 30, 0:25 is ignored, 0:40 becomes 0:30 when rounding is on, and
					// 1:10 becomes 1:00.
					if ((diff_min >= StaordinarioMinimo) || (diff_hour > 0)) {

						if (StraRound15min == true)// arrotondo allo straordinario
											   // per difetto
							diff_min = (diff_min / 15) * 15;
						if (diff_min >= 60) {
							diff_hour = diff_hour + 1;
							diff_min = diff_min - 60;
						}

						Card2.setVisibility(View.VISIBLE);
						Card2Zoom();
						Card2.setText(getResources().getString(R.string.Straordinario));
						Card2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_green));
						
						// Aggiungo straordinario in ingresso (se previsto)
						int dh = diff_hour + straord_ingresso;
						int dm = diff_min + min_straing;
						if (dm >= 60) {
							dh++;
							dm = dm - 60;
						}
						// Replaces the text in noteTxt but keeps a short Friday's mark, so the note
						// is like "+01:05" or "+01:05 no PD".
						noteTxt = "+" + pad(dh) + ":" + pad(dm) + (" no PD".equals(noteTxt) ? noteTxt : "");

					}
				    }	
				}

				// Card2 shows only the exit difference, with an unpadded hour, such as "1:05". It
				// is set even when the card stays hidden.
				Card2.setOre(String.valueOf(diff_hour) + ":" + pad(diff_min));

				txtIn.setText(pad(hour_reale_in) + ":" + pad(minute_reale_in));
				txtOut.setText(pad(hour_out) + ":" + pad(minute_out));
				// Card1 shows the expected exit after the Friday and carry adjustments.
				Card1.setOre(pad(hour_prev) + ":" + pad(minute_prev));

				
			} else {
				// Without an exit, only the entry and the expected exit are shown, and the note
				// keeps whatever was set earlier in this pass.
				txtOut.setText(R.string.Prevista);
				if (hour_in != 99) {
					txtIn.setText(pad(hour_reale_in) + ":" + pad(minute_reale_in));
				} else
					txtIn.setText(R.string.Prevista);
				Card1.setOre(pad(hour_prev) + ":" + pad(minute_prev));
			}// hour_out
		}// verifica se c'è assenza giornata intera

		/* Flip flip flop */
		if ((Card2.getVisibility() == View.VISIBLE) && (Card3.getVisibility() == View.VISIBLE)) {
			// When Card2 and Card3 are both visible, Card3 slides from its place to 1.2 of its
			// width to the right while Card2 slides in from 1.2 widths to the left. Each pass
			// takes 5 seconds and reverses forever.
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(5000);
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			Card3.startAnimation(anim);
			Animation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.2f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim2.setDuration(5000);
			anim2.setStartOffset(20);
			anim2.setRepeatMode(Animation.REVERSE);
			anim2.setRepeatCount(Animation.INFINITE);

			Card2.startAnimation(anim2);

		} else {
			// Otherwise any running slide is stopped, so a card that becomes visible alone stays
			// in place.
			Card2.clearAnimation();
			Card3.clearAnimation();

		}

	}

	/**
	 * Parses a whole number, or returns predefinito. For example, "20" gives 20, while "", " 20"
	 * or null give the default, because Integer.valueOf does not trim and throws
	 * NumberFormatException on null.
	 */
	private static int intero(String testo, int predefinito) {
		try {
			return Integer.valueOf(testo);
		} catch (NumberFormatException e) {
			return predefinito;
		}
	}

	/**
	 * Gives two digits for 0 to 9, so 5 becomes "05" and 99 stays "99". A negative such as -5
	 * becomes "0-5".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * When the last stored row belongs to another date, it is recomputed with the current
	 * settings. In that row, temp[0] is the date, temp[2] the entry, temp[3] the exit and temp[4]
	 * the note. A row whose exit is still 99:99 is saved again with the computed expected exit as
	 * its exit.
	 */
	private void Controllo_Ultimo_Giorno() {
		String[] temp = historyManager.selectLast();

		if (temp[0] != null) {
			if (temp[0].compareTo(formattedDate) != 0) {
				// The last day is computed with its own date; today's is restored afterwards.
				int mese = mMonth, giorno = mDay;
				// The month is converted to 0-based for Calendar and GiornoFestivo. mYear is not
				// changed, but Calcola_data uses the stored year for the weekday.
				String[] Data = temp[0].split("-");
				mMonth = Integer.parseInt(Data[1]) - 1;
				mDay = Integer.parseInt(Data[2]);
				Calcola_data(Integer.parseInt(Data[0]), mMonth, mDay);
				String[] Orario = temp[2].split(":");
				hour_reale_in = Integer.parseInt(Orario[0]);
				minute_reale_in = Integer.parseInt(Orario[1]);
				Orario = temp[3].split(":");
				hour_prev = Integer.parseInt(Orario[0]);
				minute_prev = Integer.parseInt(Orario[1]);

				// ricalcola le ore adeguando il calcolo alle nuove impostazioni
				Boolean aggiorna = (hour_prev == 99) && (minute_prev == 99);
				// hour_out is not loaded from the row, so Calcola_orari runs with whatever exit is
				// already in memory.
				Calcola_orari();
				mMonth = mese;
				mDay = giorno;
				// Restores today's formattedDate and weekday, so Leggi_db afterwards loads today's
				// row.
				Calcola_data(mYear, mMonth, mDay);
				// Salva solo se è orario Previsto=99/99
				if (aggiorna)
					historyManager.addHistoryItem(temp[0], temp[1], temp[2], pad(hour_prev) + ":" + pad(minute_prev), temp[4]);

				// The reminder uses the note as stored before the recomputation. A leading '-'
				// reminds about a permission, and a leading '+' about overtime.
				if ((PostNotifica == true) && (temp[4].contains(":")) && temp[4].compareTo("") != 0) {
					if (temp[4].charAt(0) == '-')
						showMessage(getString(R.string.notif_perm) + " " + temp[0]);

					if (temp[4].charAt(0) == '+')
						showMessage(getString(R.string.notif_stra) + " " + temp[0]);
				}
			}

		}
	}

	/**
	 * Returns the 1-based position of Txt in R.array.Assenze, or 0 when it matches no label or is
	 * null. Subtracting one gives the option index used by the absence dialog.
	 */
	public int AssenzaGiornataIntera(String Txt) {
		// ritorna l'id della stringa di giustificazione assente intera
		int res = 0;// Assenza non valida
		String[] assenze = getResources().getStringArray(R.array.Assenze);

		for (int i = 0; i < assenze.length; i++) {
			if (assenze[i] != null && assenze[i].equals(Txt)) {
				res = i + 1;
				break;
			}
		}
		return res;
	}

	/**
	 * Checks only fixed-date holidays, with a 0-based month, so Month 3 with Day 25 is the 25th of
	 * April. Holidays that change date each year are not detected.
	 */
	public Boolean GiornoFestivo(int Month, int Day) {
		Boolean res = false;
		// Gennaio
		if ((Month == 0) && ((Day == 1) || (Day == 6)))
			res = true;
		// Aprile 25
		if ((Month == 3) && (Day == 25))
			res = true;
		// Maggio 1
		if ((Month == 4 && Day == 1))
			res = true;
		// Giugno 2
		if ((Month == 5 && Day == 2))
			res = true;
		// Agosto 15
		if ((Month == 7) && (Day == 15))
			res = true;
		// Novembre 1
		if ((Month == 10) && (Day == 1))
			res = true;
		// Dicembre 8 25 26
		if ((Month == 11) && ((Day == 8) || (Day == 25) || (Day == 26)))
			res = true;

		return res;
	}

	public void showMessage(String msg) {

		// A simple dismissible dialog whose OK button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reminder");
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.show();

	}

	private void Salva_db() {
		// Row layout: date, an empty second field, entry "hh:mm", exit "hh:mm" (or "99:99") and
		// the note. Leggi_db reads it through select, where the entry is at index 1, the exit at 2
		// and the note at 3.
		historyManager.addHistoryItem(formattedDate, "", pad(hour_reale_in) + ":" + pad(minute_reale_in), pad(hour_out) + ":" + pad(minute_out), noteTxt);
	}

	private void Leggi_db() {
		// leggi il database
		String[] row = historyManager.select(formattedDate);
		// Settings are reloaded before the draw, so PausaMensa and StraPrimadelle8, which
		// Calcola_orari may have changed, get their stored values back.
		noteTxt = "";
		Leggi_preferenze();
		if (row[0] != null) {
			day_of_week = 0; // azzeramento del giorno della settimana
			weekDay = ""; // per determinare se la data non esce.

		    String txtdata = formattedDate;					
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date dt1;
			// The weekday is taken from the stored date, so the Friday, weekend and holiday rules
			// apply to the chosen day.
			try {
				dt1 = format.parse(formattedDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dt1);
				day_of_week = cal.get(Calendar.DAY_OF_WEEK);
				SimpleDateFormat format1 = new SimpleDateFormat("E", loc);
				weekDay = format1.format(cal.getTime());
				SimpleDateFormat format2 = new SimpleDateFormat("EEE\n d MMM yyyy", loc);
				txtdata = format2.format(cal.getTime());
				txtGiorno.setText(txtdata);			
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Integer.parseInt throws on a time that is not "h:m" with digits on both sides.
			String[] Orario = row[1].split(":");
			hour_reale_in = Integer.parseInt(Orario[0]);
			minute_reale_in = Integer.parseInt(Orario[1]);
			Orario = row[2].split(":");
			hour_out = Integer.parseInt(Orario[0]);
			minute_out = Integer.parseInt(Orario[1]);
			txtGiorno.setText(txtdata);
			noteTxt = row[3];
		} else {
			// With no row, the day is reset to no entry (0:00) and no exit (99). The bell flag is
			// cleared both in memory and in the stored settings.
			hour_in = 0;
			minute_in = 0;
			hour_reale_in = 0;
			minute_reale_in = 0;
			hour_out = 99;
			minute_out = 99;
			noteTxt = "";
			Bell = false;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("bell", false).commit();
		}
		// A set flag only switches to the coloured bell icon. This method never sets the grey one.
		if (Bell)
			btnBell.setBackgroundDrawable(getResources().getDrawable(R.drawable.bell_30x30));

		// riassumo orario
		Calcola_orari();
	}

	

	private void Notifica_Uscita() {

		// Works only with an entry. The alarm time is minuti_notifica minutes before the expected
		// exit, with one borrow. For example, 17:00 minus 15 gives 16:45, and an hour below 0
		// becomes 23.
		if ((hour_reale_in != 0) || (minute_reale_in != 0)) {
			int h = hour_prev;
			int m = minute_prev - minuti_notifica;

			if (m < 0) {
				m = 60 + m;
				h = h - 1;
			}
			if (h < 0)
				h = 23;

			// notifica per uscita prevista

			Calendar timeOff = Calendar.getInstance();

			// Hour, minute and second are set on today's date, so the alarm is always for the
			// current day.
			timeOff.set(Calendar.HOUR_OF_DAY, h);
			timeOff.set(Calendar.MINUTE, m);
			timeOff.set(Calendar.SECOND, 0);

			Intent intent = new Intent(this, NotificationReceiver.class);
			intent.putExtra("USCI", true);
			// ORA carries the expected exit itself, not the reminder time.
			intent.putExtra("ORA", pad(hour_prev) + ":" + pad(minute_prev));

			// Request code 2277 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so
			// AlarmManager.set replaces any earlier exit reminder instead of adding one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2277, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), pendingIntent);
			/* Finestra di allerta settata */

			
			btnBell.setBackgroundDrawable(getResources().getDrawable(R.drawable.bell_30x30));

			// The toast shows the reminder time, not the expected exit.
			String msg = pad(h) + ":" + pad(m);
			Toast.makeText(this, "Reminder settato alle ore " + msg, Toast.LENGTH_LONG).show();
			// Salvo l'impostazione bell
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("bell", true).commit();
		} else {

			btnBell.setBackgroundDrawable(getResources().getDrawable(R.drawable.bell_30x30bw));
			Toast.makeText(this, "Non ho un orario di uscita previsto", Toast.LENGTH_LONG).show();
		}

	}

	private void Notifica(int giorni, int tipo, String data) {
		// notifica per richiedere il giustificativo, alle 9:00 dopo 'giorni' giorni

		Calendar timeOff9 = Calendar.getInstance();

		// The alarm is set for 9:00:00 on the day that is giorni days from now.
		timeOff9.add(Calendar.DAY_OF_MONTH, giorni);

		timeOff9.set(Calendar.HOUR_OF_DAY, 9);
		timeOff9.set(Calendar.MINUTE, 0);
		timeOff9.set(Calendar.SECOND, 0);

		Intent intent = new Intent(this, NotificationReceiver.class);
		if (tipo == PERM)
			intent.putExtra("PERM", true);
		if (tipo == STRA)
			intent.putExtra("STRA", true);
		intent.putExtra("DATA", data);

		// Request code 2278 keeps this alarm apart from the exit reminder on 2277, but each new
		// call replaces the previous one on 2278.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2278, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, timeOff9.getTimeInMillis(), pendingIntent);

		/* Finestra di allerta settata */
	}

	/**
	 * Shows information about the app
	 */
	protected void showAbout() {
		// mostra header
		final View messageView = this.getLayoutInflater().inflate(R.layout.about, null, false);

		// The credits text is followed by the version name and the fixed lines about how overtime
		// is counted.
		final TextView textView = (TextView) messageView.findViewById(R.id.about_credits);

		int defaultColor = getResources().getColor(R.color.black_overlay);

		textView.setTextColor(defaultColor);

		textView.setText(getResources().getString(R.string.app_credits) + " " + version + " 2016 \n\n\r"
				+ "Le ore straordinario sono calcolate:\n\r" + "-dopo la prima mezzora\n\r" + "-ogni 15 minuti (opzionale)\n\r"
				+ "-in ingresso prima delle 8:00 (opzionale)\n\r");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		builder.create();
		builder.show();
	}

	// NOTIFICHE

	public void showNotification(int modo, String data) {
		// Tapping the notification opens this activity.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

		// Mode 1 posts an overtime reminder with notification id 0 and auto-cancel, so a later
		// post with id 0 replaces it.
		if (modo == 1) {
			Notification notification = new NotificationCompat.Builder(this).setTicker("Orario").setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.notif_stra)).setContentText("Richiedere straordinario del " + data).setContentIntent(pi).setAutoCancel(true)
					.build();

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		}
		if (modo == 2) {

			new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.notif_perm))
					.setContentText("Richiedere permesso del " + data).setDefaults(Notification.DEFAULT_ALL)
					.setStyle(new NotificationCompat.BigTextStyle().bigText("Richiedere permesso del " + data));
		}
	}

	public void Card1Zoom() {
		// Clearing first restarts the zoom from the beginning when it is triggered again while it
		// is still running.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.card_zoom);
		animation.reset();
		Card1.clearAnimation();
		Card1.startAnimation(animation);
	}

	public void Card2Zoom() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.card_zoom);
		animation.reset();
		Card2.clearAnimation();
		Card2.startAnimation(animation);
	}

	public void Card3Zoom() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.card_zoom);
		animation.reset();
		Card3.clearAnimation();
		Card3.startAnimation(animation);
	}
}

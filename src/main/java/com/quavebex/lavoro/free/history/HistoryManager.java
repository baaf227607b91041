/*
 * Stores one work-time record per date in the SQLite table tabella and reads it back for a monthly
 * history view, a CSV export and single-record lookups. Every method that touches the table builds
 * its own DBHelper, opens a database and releases the cursor and database in a finally block
 * through close, so no connection outlives a call. addHistoryItem replaces any row for the same
 * date, addHistoryItemDetails appends text to the note of an existing row, and trimHistory caps
 * the table by date. buildHistoryItems also totals standard, overtime, leave and absence time for
 * the month and publishes those totals through static fields of HistoryActivity, which it
 * refreshes on each run.
 */
package com.quavebex.lavoro.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.quavebex.lavoro.free.LocaleManager;
import com.quavebex.lavoro.free.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class HistoryManager {

  private static final String TAG = HistoryManager.class.getSimpleName();

  /**
   * Number of newest rows, by data, that trimHistory keeps.
   */
  private static final int MAX_ITEMS = 2000;
  /**
   * Projection used by buildHistoryItem, select and selectLast, so in those methods index 0 is
   * data and index 4 is note.
   */
  private static final String[] COLUMNS = {
          "data",
          "day",
          "ora_in",
          "ora_out",
          "note",
  };
  /**
   * COUNT(1) always yields exactly one row, so hasHistoryItems can read it without checking
   * moveToFirst.
   */
  private static final String[] COUNT_COLUMN = { "COUNT(1)" };
  private static final String[] ID_COL_PROJECTION = {
          "id",
  };
  private static final String[] ID_DETAIL_COL_PROJECTION = {
          "id",
          "note",
  };

  private final Activity activity;

  /**
   * Shared by every instance and overwritten on each buildHistoryItems call; it decides the
   * language of the weekday abbreviation.
   */
  private static Locale loc;

  public HistoryManager(Activity activity) {
    this.activity = activity;
  }

  public boolean hasHistoryItems() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
      cursor = db.query("tabella", COUNT_COLUMN, null, null, null, null, null);
      cursor.moveToFirst();
      return cursor.getInt(0) > 0;
    } finally {
      close(cursor, db);
    }
  }

  /**
   * Mese is 1 to 12. The rows come from a raw SELECT *, so the indexes read below assume the
   * column order id, data, day, ora_in, ora_out, note, which buildHistory also writes in its
   * header.
   */
  public List<HistoryItem> buildHistoryItems(int Anno, int Mese) {
    SQLiteOpenHelper helper = new DBHelper(activity);
    List<HistoryItem> items = new ArrayList<HistoryItem>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    String locale;

    int oreDiLavoro=MainActivity.OreDiLavoro;
    int day_of_week,assenza;
    int h_stra=0, m_stra=0;
    int h_perm=0, m_perm=0;
    int hour=0,  minute=0;
    int h_stdrd=0,  m_stdrd=0;
    int[] h_assenza = new int[11];

    // set locale
    locale = LocaleManager.getCountry(activity);
    // Any country other than IT, FR or DE falls back to US English weekday names.
    loc = Locale.US;
    if (locale.equals("IT")) loc = Locale.ITALIAN;
    if (locale.equals("FR")) loc = Locale.FRANCE;
    if (locale.equals("DE")) loc = Locale.GERMAN;

    try {
      db = helper.getReadableDatabase();
      // The month filter compares text. For Mese 5 the bounds are 'Y-05' and 'Y-06', and 'Y-05-17'
      // sorts above 'Y-05' because it starts with it and is longer. For Mese 12 the upper bound is
      // 'Y-13', which still sorts above every '-12-' date.
      String selectQuery = "SELECT  * FROM tabella WHERE data"
              + " > '" + String.valueOf(Anno) + "-" + pad(Mese) + "' and data"
              + " < '" + String.valueOf(Anno) + "-" + pad(Mese+1) + "' ORDER BY date(data) DESC";

      cursor = db.rawQuery(selectQuery, null);
      while (cursor.moveToNext()) {
        String data_txt = cursor.getString(1);
        String day_txt = "...";
        day_of_week = Calendar.SUNDAY;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
          Calendar cal = Calendar.getInstance();
          cal.setTime(inputFormat.parse(data_txt));
          // Rows whose date does not parse count as a Sunday.
          day_of_week = cal.get(Calendar.DAY_OF_WEEK);

          SimpleDateFormat outputFormat = new SimpleDateFormat("E", loc);
          day_txt = outputFormat.format(cal.getTime());
        } catch (ParseException e) {
          e.printStackTrace();
        }

        String orain_txt = cursor.getString(3);
        String oraout_txt = cursor.getString(4);
        String note_txt = cursor.getString(5);
        items.add(new HistoryItem(data_txt, day_txt,orain_txt, oraout_txt, note_txt));

        // Calcolo lavoro standard
        assenza = AssenzaGiornataIntera(note_txt);
        // A note that exactly matches one of the 11 absence names books a full day of oreDiLavoro
        // to that absence slot instead of to standard work.
        if (assenza >= 0 && assenza <= 10) {
          h_assenza[assenza] += oreDiLavoro;
        } else {
          // Each row first adds a full day and then takes it back on Sundays, and on Saturdays
          // when the week has 5 working days, so the net is zero on those days.
          h_stdrd+=oreDiLavoro;
          if (MainActivity.GiorniDiLavoro==5 && day_of_week==Calendar.SATURDAY) h_stdrd-=oreDiLavoro;
          if (day_of_week==Calendar.SUNDAY) h_stdrd-=oreDiLavoro;
          if (MainActivity.VenerdiCorto && (day_of_week==Calendar.FRIDAY)) {
            // minutiVenerdi is split into hours and minutes with a borrow. With 90 and m_stdrd at
            // 0: h_stdrd drops by 1, m_stdrd becomes -30, and the borrow turns that into 30
            // minutes and one more hour off, a net cut of 90 minutes.
            h_stdrd-=(MainActivity.minutiVenerdi/60);
            m_stdrd-=(MainActivity.minutiVenerdi-((MainActivity.minutiVenerdi/60)*60));
            if (m_stdrd<0) { m_stdrd+=60; h_stdrd--; }
          }
        }

        // calcola delta orario se presente in note_txt (straordinari e permessi)
        if (note_txt.contains(":") && note_txt.compareTo("") != 0) {
          // Splits on ':', space or 'n', so "-1:30" gives ["-1", "30"] and "+2:15" gives ["+2",
          // "15"].
          String[] Orario = note_txt.split("[: n]");
          Log.e("HM:", note_txt);
          Log.e("HM:", Orario[0]);
          Log.e("HM:", Orario[1]);
          if (note_txt.charAt(0) == '-') { // permessi
            // The sign stays in the text, so "-1" parses to -1 and h_perm -= hour adds 1 to the
            // leave total.
            if (Orario[0] != null) hour = Integer.parseInt(Orario[0]);
            if (Orario[1] != null) minute = Integer.parseInt(Orario[1]);
            h_perm -= hour;
            m_perm += minute;

            // sottrae il permesso dal lavoro standard (hour e' negativa)
            h_stdrd+= hour;
            // The borrow keeps m_stdrd between 0 and 59. With "-1:30" and m_stdrd at 0: m_stdrd
            // becomes -30, then 30, and h_stdrd loses one more hour, 1 hour 30 minutes in all.
            m_stdrd-= minute;

            if (m_stdrd<0) {
              m_stdrd+=60;
              h_stdrd--;
            }
          }
          if (note_txt.charAt(0) == '+') {
            // Replacing '+' with '0' turns "+2" into "02", so the overtime hour parses as a plain
            // positive number.
            Orario[0] = Orario[0].replace("+", "0");
            Orario[1] = Orario[1].replace("+", "0");

            if (Orario[0] != null) hour = Integer.parseInt(Orario[0]);
            if (Orario[1] != null) minute = Integer.parseInt(Orario[1]);
            h_stra += hour;
            m_stra += minute;
          }

        }
      }

      // Normalizza (dai minuti riporta le ore)
      while (m_stra>=60) {
        // Overtime and leave minutes only ever grow, so they are carried into hours once here. The
        // standard total already borrowed at each step.
        h_stra++;
        m_stra-=60;
      }
      while (m_perm>=60) {
        h_perm++;
        m_perm-=60;
      }

      // These static fields are how the monthly totals reach HistoryActivity; tot_assenza receives
      // this array itself, indexed like the absence names in AssenzaGiornataIntera.
      HistoryActivity.h_stra = h_stra;
      HistoryActivity.m_stra = m_stra;
      HistoryActivity.h_perm = h_perm;
      HistoryActivity.m_perm = m_perm;
      HistoryActivity.tot_ore = h_stdrd;
      HistoryActivity.tot_min = m_stdrd;
      HistoryActivity.tot_assenza = h_assenza;

        return items;
    } finally {
      close(cursor, db);
    }
  }

  /**
   * number is a zero-based position in newest-first order.
   */
  public HistoryItem buildHistoryItem(int number) {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
      cursor = db.query("tabella", COLUMNS, null, null, null, null, "data DESC");
      // A new cursor sits at position -1, so moving by number + 1 lands on row number; 0 gives the
      // newest row.
      cursor.move(number + 1);
      String data_txt = cursor.getString(0);
      String day_txt = cursor.getString(1);
      String orain_txt = cursor.getString(2);
      String oraout_txt = cursor.getString(3);
      String note_txt = cursor.getString(4);
      return new HistoryItem(data_txt, day_txt, orain_txt, oraout_txt, note_txt);
    } finally {
      close(cursor, db);
    }
  }

  public void deleteHistoryItem(String positionData) {
    Log.e("DeleteHistory ",positionData);
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // Removes every row with that date, not just one.
      db.delete("tabella", "data=?", new String[] { positionData });
    } finally {
      close(null, db);
    }
  }

  public void addHistoryItem(String datatxt, String daytxt, String orain, String oraout, String note) {
    // Delete any previous records with this data
    deletePrevious(datatxt);
    ContentValues values = new ContentValues();
    values.put("data", datatxt);
    values.put("day", daytxt);
    values.put("ora_in",orain);
    values.put("ora_out",oraout);
    values.put("note", note);
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // The nullColumnHack argument only matters when values is empty, which never happens here.
      db.insert("tabella", "data", values);
    } finally {
      close(null, db);
    }
  }

  public void addHistoryItemDetails(String datatxt, String itemDetails) {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      // Select the latest entry with this data
      cursor = db.query("tabella", ID_DETAIL_COL_PROJECTION,
              "data=?", new String[] { datatxt },
              null, null, "data DESC", "1");
      String oldID = null;
      String oldDetails = null;
      if (cursor.moveToNext()) {
        oldID = cursor.getString(0);
        oldDetails = cursor.getString(1);
      }
      if (oldID != null) {
        // Add this detail only if it's not already there
        String newDetails;
        if (oldDetails == null) {
          newDetails = itemDetails;
        } else if (oldDetails.contains(itemDetails)) {
          newDetails = null;
        } else {
          // New details are joined with " : ". For example, "Ferie" plus "PAR" becomes "Ferie :
          // PAR".
          newDetails = oldDetails + " : " + itemDetails;
        }
        if (newDetails != null) {
          ContentValues values = new ContentValues();
          values.put("note", newDetails);
          db.update("tabella", values, "id=?", new String[] { oldID });
        }
      }
    } finally {
      close(cursor, db);
    }
  }

  private void deletePrevious(String text) {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      db.delete("tabella", "data=?", new String[] { text });
    } finally {
      close(null, db);
    }
  }

  /** Return day, ora_in, ora_out and note for the given data; entries are null if not found. */
  public String[] select(String text) {
    String[] ret = new String[4];
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
      cursor = db.query("tabella", COLUMNS,
              "data=?", new String[] { text },
              null, null, "data DESC", "1");
      // The limit of 1 means this loop runs at most once.
      while (cursor.moveToNext()) {
        ret[0] = cursor.getString(1);
        ret[1] = cursor.getString(2);
        ret[2] = cursor.getString(3);
        ret[3] = cursor.getString(4);
      }
    } finally {
      close(cursor, db);
    }
    return ret;
  }

  /**
   * Returns data, day, ora_in, ora_out and note of the row with the greatest data, as text; all
   * five entries stay null when the table is empty.
   */
  public String[] selectLast() {
    String[] ret = new String[5];
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
      cursor = db.query("tabella", COLUMNS,
            null,null,
            null, null, "data DESC", "1");
      while (cursor.moveToNext()) {
        ret[0] = cursor.getString(0);
        ret[1] = cursor.getString(1);
        ret[2] = cursor.getString(2);
        ret[3] = cursor.getString(3);
        ret[4] = cursor.getString(4);
      }
    } finally {
      close(cursor, db);
    }
    return ret;
  }

  public void trimHistory() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.query("tabella", ID_COL_PROJECTION, null, null, null, null,
              "data DESC");
      // move(MAX_ITEMS) leaves the cursor on the 2000th row, so the first moveToNext reaches the
      // 2001st and only rows past the newest 2000 are deleted.
      cursor.move(MAX_ITEMS);
      while (cursor.moveToNext()) {
        String id = cursor.getString(0);
        db.delete("tabella", "id" + '=' + id, null);
      }
    } catch (SQLiteException sqle) {
      // ignored
    } finally {
      close(cursor, db);
    }
  }

  /**
   * Builds CSV text from all rows, oldest first: a version line, then a header, both starting with
   * ';', then one line per row with every field quoted and lines ending in CRLF.
   */
  CharSequence buildHistory() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      String selectQuery = "SELECT  * FROM tabella ORDER BY date(data) ASC";
      cursor = db.rawQuery(selectQuery, null);
      StringBuilder historyText = new StringBuilder(1000);
      int version=2;
      historyText.append(';').append("Version:").append(String.valueOf(version)).append("\r\n");
      historyText.append(';').append("id").append(",").append("data").append(",").append("day").append(",")
              .append("ora_in").append(",").append("ora_out").append(",")
              .append("note").append("\r\n");
      while (cursor.moveToNext()) {
        // Indexes 0 to 5 follow the id, data, day, ora_in, ora_out, note header written above.
        historyText.append('"').append(massageHistoryField(cursor.getString(0))).append("\",");
        historyText.append('"').append(massageHistoryField(cursor.getString(1))).append("\",");
        historyText.append('"').append(massageHistoryField(cursor.getString(2))).append("\",");
        historyText.append('"').append(massageHistoryField(cursor.getString(3))).append("\",");
        historyText.append('"').append(massageHistoryField(cursor.getString(4))).append("\",");
        historyText.append('"').append(massageHistoryField(cursor.getString(5))).append("\"");
        historyText.append("\r\n");
      }
      return historyText;
    } finally {
      close(cursor, db);
    }
  }

  void clearHistory() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      db.delete("tabella", null,null);
    } finally {
      close(null, db);
    }
  }

  static Uri saveHistory(String history) {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
    String formattedDate = df.format(c.getTime());

    File bsRoot = new File(Environment.getExternalStorageDirectory(), "orario");
    if (!bsRoot.exists()) {
      bsRoot.mkdir();
    }
    File historyFile = new File(bsRoot, "history-" + formattedDate + ".csv");
    OutputStreamWriter out = null;
    try {
      out = new OutputStreamWriter(new FileOutputStream(historyFile), Charset.forName("UTF-8"));
      out.write(history);
      return Uri.parse("file://" + historyFile.getAbsolutePath());
    } catch (IOException ioe) {
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ioe) {
          // do nothing
        }
      }
    }
  }

  private static String massageHistoryField(String value) {
    // Doubles embedded quotes for CSV, so a"b becomes a""b; null becomes an empty field.
    return value == null ? "" : value.replace("\"", "\"\"");
  }

  private static void close(Cursor cursor, SQLiteDatabase database) {
    if (cursor != null) {
      cursor.close();
    }
    if (database != null) {
      database.close();
    }
  }

  /**
   * Zero-pads to two digits: 5 gives "05" and 13 gives "13".
   */
  private static String pad(int c) {
    if (c >= 10)
      return String.valueOf(c);
    else
      return "0" + String.valueOf(c);
  }

  /**
   * Returns the index, 0 to 10, of the absence name that equals Txt exactly and with the same
   * case, or -1; the range matches the 11 slots of h_assenza in buildHistoryItems.
   */
  private int AssenzaGiornataIntera(String Txt) {
    int i,res=-1;
    String[] assenze = { "Ferie", "Banca Ore", "Giornata", "Malattia", "Sciopero", "Trasferta", "PAR", "CIGO", "Donazione", "Solidarieta", "Altro" };
    for (i = 0; i < assenze.length; i++) {
      if (assenze[i]==null) continue;
      if (assenze[i].equals(Txt)) {
        res = i;
        break;
      }
    }
    return res;
  }

}

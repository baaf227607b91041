/*
 * Creates and versions the local SQLite database holding one table of per-day records (date,
 * weekday, entry time, exit time, note) keyed by an integer id. When upgrading from version 1, the
 * table is dropped and then rebuilt empty by onCreate.
 */
package com.quavebex.lavoro.free.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DBHelper extends SQLiteOpenHelper{
	// Nome DB
	private static final String DB_NAME = "orario.db";
	// Versione DB
	public static final int DB_VERSION = 2;
	// Nome tabella DB
	static final String TABLE_NAME = "tabella";
	// Nome colonne tabella
	static final String ID_COL = "id";
	static final String DAY_COL = "day";
	static final String DATA_COL = "data";
	static final String ORAIN_COL = "ora_in";
	static final String ORAOUT_COL = "ora_out";
	static final String NOTE_COL = "note";

	DBHelper(Context context) {
		super(context, DB_NAME , null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + 
				ID_COL + " INTEGER PRIMARY KEY, " + 
				DATA_COL + " TEXT, " + 
				DAY_COL + " TEXT, " + 
				ORAIN_COL + " TEXT, " + 
				ORAOUT_COL + " TEXT, " + 
				NOTE_COL + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
			// Dropping discards every stored row; the onCreate call below then recreates the empty
			// table with the current columns.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			break;
		default:
			break;
		}
		onCreate(db);
	}
}

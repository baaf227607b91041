/*
 * Immutable record of one day, with date, weekday, entry time, exit time and note kept as strings;
 * the list adapter treats a null date as a placeholder row.
 */
package com.quavebex.lavoro.free.history;

public final class HistoryItem {
	
	private final String dataTxt;
	private final String dayTxt;
	private final String orainTxt;
	private final String oraoutTxt;
	private final String noteTxt;

	/**
	 * The argument order is date, weekday, entry, exit, note, and it must match the callers'
	 * positional use.
	 */
	HistoryItem(String data_txt,String day_txt, String orain_txt, String oraout_txt, String note_txt) {
		super();
		this.dataTxt = data_txt;
		this.dayTxt = day_txt;
		this.orainTxt = orain_txt;
		this.oraoutTxt = oraout_txt;
		this.noteTxt = note_txt;
	}
	
	public String getDay() {
		return dayTxt;
	}

	public String getData() {
		return dataTxt;
	}
	
	public String getOraIn() {
		return orainTxt;
	}
	
	public String getOraOut() {
		return oraoutTxt;
	}
	
	public String getNote() {
		return noteTxt;
	}
}

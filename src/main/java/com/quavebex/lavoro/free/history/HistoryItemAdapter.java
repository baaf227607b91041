/*
 * Turns each HistoryItem into a list row showing the day of month, weekday, entry and exit times,
 * and note. A null-date item is a placeholder whose times both read as expected. Day cells are
 * colored by week of year in a four-color cycle, and fixed holidays and Sundays are shown in
 * orange. The note color depends on its leading sign.
 */
package com.quavebex.lavoro.free.history;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavebex.lavoro.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {

	private final Activity activity;

	HistoryItemAdapter(Activity activity) {
		super(activity, R.layout.history_list_item, new ArrayList<HistoryItem>());
		this.activity = activity;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final LinearLayout layout;
		// A recycled LinearLayout row is reused; otherwise a new row is inflated.
		if (view instanceof LinearLayout) {
			// reuse
			layout = (LinearLayout) view;
		} else {
			LayoutInflater factory = LayoutInflater.from(activity);	
			layout = (LinearLayout) factory.inflate(R.layout.history_list_item, viewGroup, false);
		}

		HistoryItem item = getItem(position);
		String datatxt = item.getData();
		String ora_in;
		String ora_out;
		String daytxt;
		String notetxt;
		
		Resources resources = getContext().getResources();
		
		// Default presi all'inizio anno dove non ci sono i dati
		String[] rslt = {"2000","1","2"};
				
		if (datatxt != null) {
			ora_in = item.getOraIn();
			ora_out = item.getOraOut();
			daytxt = item.getDay();
			notetxt = item.getNote();
			// An exit time of "99:99" is shown as the expected-time text.
			if (ora_out.compareTo("99:99")==0) ora_out=resources.getString(R.string.Prevista);
			// Separa anno, mese e giorno della data
			rslt = datatxt.split("[^0-9]+");
			datatxt = rslt[2];
		} else {
			ora_in = resources.getString(R.string.Prevista);
			ora_out = resources.getString(R.string.Prevista);
			daytxt = "";
			notetxt = "";
		}

		// Per data
		TextView giorno = (TextView) layout.findViewById(R.id.history_title); 
		giorno.setText(datatxt);
		// Per Giorni Settimana
		TextView giornoSettimana = (TextView) layout.findViewById(R.id.dayView); 
		giornoSettimana.setText(daytxt);
		// Ingresso
		((TextView) layout.findViewById(R.id.ingressoText)).setText(ora_in);
		// Uscita
	    ((TextView) layout.findViewById(R.id.uscitaText)).setText(ora_out);

		TextView note = (TextView) layout.findViewById(R.id.noteView); 
	    note.setText(notetxt);

	    
		// Colore 
		int Colore = resources.getColor(R.color.grey);
		// The month is converted to 0-based for Calendar; cw%4 cycles green, yellow, cyan,
		// magenta, so week 13 gives 1 and yellow.
		int cw = calWeek(Integer.valueOf(rslt[0]), Integer.valueOf(rslt[1])-1 , Integer.valueOf(rslt[2]));
		switch (cw%4){
			case 0: Colore = resources.getColor(R.color.green) ; break;
			case 1: Colore = resources.getColor(R.color.yellow); break;
			case 2: Colore = resources.getColor(R.color.cyan)  ; break;
			case 3: Colore = resources.getColor(R.color.magenta); break;
		}
		
		// Festività e domeniche
		if (GiornoFestivo(Integer.valueOf(rslt[1])-1,Integer.valueOf(rslt[2])) || (daytxt.compareTo("")!=0) && (daytxt.compareToIgnoreCase("sun")==0 || daytxt.compareToIgnoreCase("dom")==0))
			Colore = resources.getColor(R.color.orange);
		giorno.setBackgroundColor(Colore);
		giornoSettimana.setBackgroundColor(Colore);
		
		// Colore nota
		Colore = resources.getColor(R.color.grey_shadow);
		// A note starting with '-' turns red, one starting with '+' turns blue, and any other note
		// stays grey.
		if ((notetxt.compareTo("")!=0)) {
			if (notetxt.charAt(0) == '-') Colore = resources.getColor(R.color.red_shadow);
			if (notetxt.charAt(0) == '+') Colore = resources.getColor(R.color.blue_shadow);
		}
		note.setTextColor(Colore);
		
		return layout;
	}
	
	/**
	 * Checks only fixed month/day pairs with a 0-based month, so Month 11 with Day 25 returns
	 * true.
	 */
	private Boolean GiornoFestivo(int Month,int Day) {
		Boolean res = false;
		
		if (Month == 0  && (Day == 1 || Day == 6)) 	res =  true;
		if (Month == 3  &&  Day == 25)	res =  true;
		if (Month == 4  &&  Day == 1)		res =  true;
		if (Month == 5  &&  Day == 2)		res =  true;
		if (Month == 7  &&  Day == 15)	res =  true;
		if (Month == 10  &&  Day == 1)		res =  true;
		if (Month == 11  && (Day == 8 || Day == 25 || Day == 26))	res =  true;

		return res;
	}
	
	// ritorna il numero di settimana per colorare le righe
	private int calWeek(int Year, int Month, int Day) { // 0 - 11
		Calendar calendar = new GregorianCalendar(Year,Month,Day);
		// WEEK_OF_YEAR follows the default locale's first weekday and minimal-days rules, so the
		// color bands can shift between locales.
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
}

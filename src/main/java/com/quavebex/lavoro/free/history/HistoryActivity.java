/*
 * Shows one month of day records in a list, starting from the month selected in MainActivity. The
 * user moves between months by swiping or tapping the two arrow texts; each move wraps the month,
 * updates and animates the title, and reloads the rows. Rows come from
 * HistoryManager.buildHistoryItems, and the totals under the list are read from this class's
 * public static fields right after that call. Tapping a dated row returns its date to the caller
 * and closes the screen. A long press offers to delete that date's record, and the options menu
 * exports or clears all records.
 */
package com.quavebex.lavoro.free.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavebex.lavoro.free.MainActivity;
import com.quavebex.lavoro.free.R;

import java.util.List;
import java.util.Locale;

public final class HistoryActivity extends Activity {

	private HistoryManager historyManager;
	private HistoryItemAdapter adapter;
	/**
	 * Year and 1-based month on screen; every navigation handler keeps Mese within 1..12 and
	 * carries the overflow into Anno.
	 */
	private int Anno,Mese;
	private TextView titolo;
	/**
	 * First options-menu item, kept so the clear-all dialog can disable it once the records are
	 * gone.
	 */
	private MenuItem MenuSalva;

	/**
	 * Totals displayed by reloadHistoryItems, which reads them only after buildHistoryItems has
	 * run for the shown month.
	 */
	public static int h_stra   = 0 ;
	public static int m_stra   = 0 ;
	public static int h_perm   = 0 ;
	public static int m_perm   = 0 ;
	public static int tot_ore  = 0 ;
	public static int tot_min  = 0 ;
	/**
	 * Of these eleven counters, only index 0 is displayed, as days of leave.
	 */
	public static int tot_assenza[] = new int[11];
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Anno = MainActivity.mYear;
		// MainActivity.mMonth is turned into a 1-based month, then clamped so setTitolo's
		// mesi[Mese-1] stays inside the 12-entry array.
		Mese = MainActivity.mMonth+1;
		if (Mese<1) Mese=1;
		if (Mese>12) Mese=12;
		setContentView(R.layout.history);
		ListView listview = (ListView) findViewById(R.id.lvSql);
		final TextView avanti = (TextView) findViewById(R.id.txtAvanti);
		final TextView dietro = (TextView) findViewById(R.id.txtDietro);
		
		titolo = (TextView) findViewById(R.id.txtMese);
		setTitolo();
		
		// Banner delle ADV
		AdView mAdView = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		historyManager = new HistoryManager(this);
		adapter = new HistoryItemAdapter(this);
		listview.setAdapter(adapter);

		listview.setLongClickable(true);
		registerForContextMenu(listview);
		// A long press hands the row's date to delete_item, which asks for confirmation before
		// anything is removed.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		    	delete_item(adapter.getItem(position).getData());
		        return true;
		    }
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Se click su voci vuote non fare nulla
				if ((adapter.getItem(position).getData() != null) && (adapter.getItem(position).getData().compareTo("") != 0)) {
					Intent intent = new Intent(HistoryActivity.this,MainActivity.class);
			        intent.putExtra("ITEM_NUMBER",position);
					intent.putExtra("DATA",adapter.getItem(position).getData());
			        setResult(Activity.RESULT_OK, intent);
			        finish();
				}
			}
		});
		
		// Selettore mesi
		listview.setOnTouchListener(new OnSwipeTouchListener(){
			@Override
			public boolean onSwipeLeft() {
				// Moves forward one month; from Mese 12 of year N this gives Mese 1 of year N+1.
				Mese++;
				if (Mese > 12) {
					Mese = 1;
					Anno=Anno+1;
				}
				setTitolo();
				movetoLeft();
				reloadHistoryItems();
				return true;
			}
			
			@Override
			public boolean onSwipeRight() {
				// Moves back one month; from Mese 1 of year N this gives Mese 12 of year N-1.
				Mese--;
				if (Mese < 1) {
					Mese = 12;
					Anno=Anno-1;
				}
				setTitolo();
				movetoRigth();
				reloadHistoryItems();
				return true;
			}
		});
		
		// The forward arrow repeats the left-swipe steps, and the back arrow below repeats the
		// right-swipe steps.
		avanti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mese++;
				if (Mese > 12) {
					Mese = 1;
					Anno=Anno+1;
				}
				setTitolo();
				movetoLeft();
				reloadHistoryItems();
			}
		});
		
		dietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mese--;
				if (Mese < 1) {
					Mese = 12;
					Anno=Anno-1;
				}
				setTitolo();
				movetoRigth();
				reloadHistoryItems();
			}
		});
	}
	
	private void setTitolo() {
		String[] mesi = getResources().getStringArray(R.array.Mesi);
		// Italian locale shows month then year; any other locale shows year then month.
		if(MainActivity.loc.equals(Locale.ITALIAN))
			titolo.setText(mesi[Mese-1]+" "+String.valueOf(Anno));
		else
			titolo.setText(String.valueOf(Anno)+" "+mesi[Mese-1]);
	}
	
	private void movetoLeft() {
		Animation mvelf = AnimationUtils.loadAnimation(this, R.anim.movetoleft);
		mvelf.reset();
		// The running animation is cleared first, so rapid taps restart the slide instead of
		// stacking.
		titolo.clearAnimation();
		titolo.startAnimation(mvelf);
	}
	
	private void movetoRigth() {
		Animation mver = AnimationUtils.loadAnimation(this, R.anim.movetorigth);
		mver.reset();
		titolo.clearAnimation();
		titolo.startAnimation(mver);
	}

    /**
     * Deletes the record keyed by the given date only after the user confirms with OK.
     */
    public void delete_item(final String positionData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.DlgErase);
		builder.setMessage(R.string.msg_sure);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {    	

					public void onClick(DialogInterface dialog, int id) {
						// Cancella
						historyManager.deleteHistoryItem(positionData);
						dialog.dismiss();
						// Closing the screen after the delete returns the user to the calling
						// activity.
						finish();
						reloadHistoryItems();
					}
				});
		// A null listener makes Cancel simply close the dialog.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Ricarica
		reloadHistoryItems();
	}

	private void reloadHistoryItems() {
		// Ricarica con le nuove date(Mesi successivi)
		List<HistoryItem> items = historyManager.buildHistoryItems(Anno,Mese);
		// The adapter is emptied before refilling, so rows from the previous month never linger.
		adapter.clear();
		for (HistoryItem item : items) {
			adapter.add(item);
		}
		String temp;
		// Calcolo Ore Lavorate 
		temp = pad(tot_ore)+":"+pad(tot_min);
		((TextView) findViewById(R.id.txtHstd)).setText(temp);
		// Calcolo Giorni Ferie
	    temp = pad(tot_assenza[0]);
		((TextView) findViewById(R.id.txtHfer)).setText(temp);
		// Calcolo Ore Straordinari
		temp = pad(h_stra)+":"+pad(m_stra);
		((TextView) findViewById(R.id.txtHstra)).setText(temp);
		// Calcolo Ore Permesso
		temp = pad(h_perm)+":"+pad(m_perm);
		((TextView) findViewById(R.id.txtHperm)).setText(temp);
	}

    // Se il numero e' di una sola cifra aggiunge lo 0 davanti (Esempio -> 2 diventa 02)
    private static String pad(int c) {
    	// Any value under 10 gets a leading zero, negatives included; values of 10 or more are
    	// unchanged.
    	return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c); 
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		if (position >= adapter.getCount()) {
	    menu.add(0, position, position, R.string.history_clear_one_history_text);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		// When no records are stored, the first menu item starts disabled.
		if (!historyManager.hasHistoryItems()) {
			MenuItem menuItem = menu.getItem(0);
			menuItem.setEnabled(false);
		}
		// Salva 
		MenuSalva = menu.getItem(0);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_history_send:
			CharSequence history = historyManager.buildHistory();
			// saveHistory returns null when the text could not be written, and the user is then
			// told the storage is unavailable.
			Uri salvato = HistoryManager.saveHistory(history.toString());
			
			if(salvato==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_unmount_usb);
				builder.setPositiveButton(R.string.button_ok, null);
				builder.show();
				handled = true;
				break;
			} else {			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.salvato);
				builder.setPositiveButton(R.string.button_ok, null);
				builder.show();
				handled = true;
				break;
			}
		case R.id.menu_history_clear_text:
			// Clearing every record needs confirmation; afterwards the first menu item is disabled
			// and the view reloads.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_sure);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							historyManager.clearHistory();
							dialog.dismiss();
							
							MenuSalva.setEnabled(false);
							
							reloadHistoryItems();
						}
					});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			// Items not handled here fall back to the default Activity handling.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}

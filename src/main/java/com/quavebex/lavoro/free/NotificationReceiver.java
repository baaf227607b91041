/*
 * Turns a reminder broadcast into a notification of the expected exit time. Only intents whose
 * USCI extra is true get through. The notification's text is the ORA extra, and tapping it opens
 * MainActivity and dismisses it.
 */
package com.quavebex.lavoro.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the exit reminder that MainActivity.Notifica_Uscita sets, and posts the expected exit
 * time (extra ORA) as a notification.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra("USCI", false))
			return;
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.UscPrev)).setContentText(intent.getStringExtra("ORA"))
				.setContentIntent(pi).setAutoCancel(true).build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 1 makes each new reminder replace one still on screen.
		notificationManager.notify(1, notification);
	}
}

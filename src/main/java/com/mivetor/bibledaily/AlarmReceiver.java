/*
 * Handles a broadcast by starting NotifyService with an explicit intent built from the receiving
 * context, and does nothing else with the intent.
 */
package com.mivetor.bibledaily;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{

	
	NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		 context.startService(new Intent(context, NotifyService.class));

	}	


}

/*
 * Starts the MainUI lock screen when the screen turns off, but only while the ServiceScreen
 * setting in Screensettings is on; it defaults to off. Any other broadcast action is ignored.
 */
package com.ixvalio.fake.fingerprint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class ServiceListener extends BroadcastReceiver {

	PowerManager pm;
	SharedPreferences spref;
	Boolean isServiceEnable;
	Context c;

	public void onReceive(final Context context, final Intent intent) {
		pm = (PowerManager) context
				.getSystemService(context.POWER_SERVICE);

		c =context;
		spref =  context.getSharedPreferences("Screensettings",
				Activity.MODE_PRIVATE);
		isServiceEnable = spref.getBoolean("ServiceScreen", false);
			

		if ((isServiceEnable)
				&& (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))) {
			Intent i = new Intent(context, MainUI.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
			// removes activities above an existing MainUI in that task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		}

	}
}

package com.ixvalio.fake.fingerprint;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class Mainservice extends Service {

	ServiceListener listener = new ServiceListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen-on and screen-off can't be declared in a manifest, so the listener lives while
		// this service runs.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(listener, filter);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, so a screen-off after the service stops starts
		// nothing.
		unregisterReceiver(listener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only ever started, never bound.
		return null;
	}
}

package com.ixvalio.fake.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainUI and ServiceListener read these values from "Screensettings".
		getPreferenceManager().setSharedPreferencesName("Screensettings");
		// This must come after the name is set, or these preferences would be kept in the default
		// file, not in "Screensettings".
		addPreferencesFromResource(R.xml.settings);
		// While Mainservice runs, ServiceListener checks "ServiceScreen" on each screen-off.
		startService(new Intent(this, Mainservice.class));
	}
}

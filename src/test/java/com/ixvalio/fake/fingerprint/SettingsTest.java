/*
 * Settings changed through the preference screen persist where the service and the lock screen
 * read them. Creating Settings starts Mainservice, and a screen-off broadcast then opens MainUI
 * with the chosen time format and scan count.
 */
package com.ixvalio.fake.fingerprint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsReachTheScreenOffLock() {
		Application app = RuntimeEnvironment.getApplication();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((CheckBoxPreference) settings.findPreference("ServiceScreen")).setChecked(true);
		((ListPreference) settings.findPreference("timeformat")).setValue("1");
		((ListPreference) settings.findPreference("scan")).setValue("2");

		// The service Settings started is built from its intent and created, which registers the
		// screen receiver.
		Robolectric.buildService(Mainservice.class, shadowOf(app).getNextStartedService()).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		LockScreenTest.idle(0);
		MainUI ui = Robolectric.buildActivity(MainUI.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, ui.timeformat.getVisibility());
		// The "scan" value "2" becomes the number of sweeps the scan needs.
		assertEquals(2, ui.scanno);
	}
}

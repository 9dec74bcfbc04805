package com.ixvalio.fake.fingerprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app at its launcher the way Android does and saves what its screen shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A phone keeps a sticky battery broadcast; this host sends one as the device would.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		save(settings, "settings");

		// The user turns the screen-off lock on; the host runs the service the launcher started.
		((CheckBoxPreference) settings.findPreference("ServiceScreen")).setChecked(true);
		// Settings only queued the service, so the host creates it from the queued intent, as
		// Android would.
		Robolectric.buildService(Mainservice.class, shadowOf(app).getNextStartedService()).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		LockScreenTest.idle(0);
		Activity ui = Robolectric.buildActivity(MainUI.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Lets posted startup work run before the screen is captured.
		LockScreenTest.idle(10);
		save(ui, "mainui");
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The size comes from the layout that setup() produced.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the "target" folder must already
		// exist or the stream fails to open.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen to " + file.getAbsolutePath());
	}
}

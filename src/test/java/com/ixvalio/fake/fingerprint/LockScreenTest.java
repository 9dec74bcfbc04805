/*
 * Robolectric checks of the lock screen, asserting on MainUI's views and window and on the
 * platform shadows. open() builds and resumes a fresh MainUI, and idle() moves the main looper
 * clock forward. Each test drives the screen through broadcasts, shadow telephony and connectivity
 * state, touch and key events, or preferences written to "Screensettings". Clock, battery, signal
 * and call checks end by destroying the activity and then asserting that later changes no longer
 * reach it.
 */
package com.ixvalio.fake.fingerprint;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.*;
import android.view.*;
import android.view.animation.Transformation;
import android.widget.ImageView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow sets call state, SIM state and signal strength; the listeners registered with
	 * TelephonyManager then receive the changes.
	 */
	ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

	ActivityController<MainUI> controller;

	/**
	 * setup() runs create, start and resume; the 10 ms idle runs work the activity posts on start.
	 */
	MainUI open() {
		controller = Robolectric.buildActivity(MainUI.class).setup();
		idle(10);
		return controller.get();
	}

	/**
	 * Only tasks due within the given time run, so idle(0) delivers pending broadcasts without
	 * letting timers fire.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns the resource id the drawable was loaded from, so icons compare with R.drawable ids.
	 */
	static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lockScreenOpensOverKeyguard() {
		MainUI ui = open();
		int flags = ui.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// The static keyguard lock must be disabled while the screen shows.
		assertFalse(shadowOf(MainUI.lock).isEnabled());
		assertEquals(View.VISIBLE, ui.put_thumb.getVisibility());
		assertEquals(View.INVISIBLE, ui.thumb_desc.getVisibility());
	}

	@Test
	public void clockShowsTwelveOrTwentyFourHoursAndTicks() {
		MainUI ui = open();
		// With no "timeformat" saved, the clock is 12-hour: it shows an AM/PM label and an hour
		// from 01 to 12.
		assertEquals(new SimpleDateFormat("aaa").format(new Date()), ui.timeformat.getText().toString());
		assertEquals(new SimpleDateFormat("EEEE dd MMMM").format(new Date()), ui.dateformat.getText().toString());
		assertTrue(ui.time.getText().toString().matches("(0[1-9]|1[0-2]):[0-5]\\d"));

		// commit() writes synchronously, so the next open() reads "1" and uses 24-hour time.
		app.getSharedPreferences("Screensettings", Context.MODE_PRIVATE).edit().putString("timeformat", "1").commit();
		ui = open();
		controller.pause().resume();
		assertEquals(View.GONE, ui.timeformat.getVisibility());
		// Clearing the text proves the 1000 ms tick rewrites it after the pause and resume.
		ui.time.setText("");
		idle(1000);
		assertTrue(ui.time.getText().toString().matches("([01]\\d|2[0-3]):[0-5]\\d"));
		controller.pause().stop().destroy();
		ui.time.setText("");
		// After destroy, two seconds of idling leave the cleared text alone, so the ticker has
		// stopped.
		idle(2000);
		assertEquals("", ui.time.getText().toString());
	}

	/** Presses the thumb, lets the bar sweep down and back the given number of times, and releases it. */
	static void scan(MainUI ui, int sweeps) {
		ui.thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.putfinger, image(ui.thumb_desc));
		// Time is fed to the animation directly in 500 ms steps, four per sweep; three sweeps give
		// 13 frames from 0 to 6000 ms.
		for (int k = 0; k <= 4 * sweeps; k++) {
			ui.bar.getAnimation().getTransformation(k * 500L, new Transformation());
		}
		ui.thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Lets the result appear after release.
		idle(2000);
	}

	@Test
	public void scanWithTheSetCountIsGranted() {
		MainUI ui = open();
		scan(ui, 3);
		// Success vibrates once for 30 ms, and the screen finishes one second after showing
		// granted.
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(R.drawable.granted, image(ui.thumb_desc));
		assertFalse(ui.isFinishing());
		idle(1000);
		assertTrue(ui.isFinishing());
	}

	@Test
	public void scanWithAnotherCountIsDeniedAndThePromptReturns() {
		MainUI ui = open();
		scan(ui, 2);
		assertEquals(R.drawable.denied, image(ui.thumb_desc));
		// After a denial, the prompt returns within a second and a new scan is accepted.
		idle(1000);
		assertEquals(View.VISIBLE, ui.put_thumb.getVisibility());
		scan(ui, 3);
		assertEquals(R.drawable.granted, image(ui.thumb_desc));
	}

	@Test
	public void batteryShowsLevelAndIcon() {
		MainUI ui = open();
		// Each row is level, status and icon; 25/26 and 75/76 fall on the icon thresholds, and
		// charging or full shows the charging icon whatever the level.
		int[][] cases = { { 25, BATTERY_STATUS_DISCHARGING, R.drawable.bat20 }, { 26, 0, R.drawable.bat50 },
				{ 75, BATTERY_STATUS_NOT_CHARGING, R.drawable.bat75 }, { 76, 0, R.drawable.bat100 },
				{ 30, BATTERY_STATUS_CHARGING, R.drawable.batterycharging },
				{ 100, BATTERY_STATUS_FULL, R.drawable.batterycharging } };
		for (int[] c : cases) {
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", c[0])
					.putExtra(EXTRA_STATUS, c[1]));
			// A sticky broadcast reaches the registered receiver only once the looper runs.
			idle(0);
			assertEquals(c[0] + "%", ui.bat_per.getText().toString());
			assertEquals(c[2], image(ui.bat));
		}
		controller.pause().stop().destroy();
		// Destroying the activity must unregister its battery receiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	void signal(int asu, State wifi) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// GSM dBm is 2·asu − 113, so asu 15 gives −83 dBm.
		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(2 * asu - 113, 0, 0), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
	}

	@Test
	public void signalPicksStepNoSimAndWifi() {
		MainUI ui = open();
		// The rows fall on the step edges: 15 and 14, 8 and 7, and then 3.
		int[][] cases = { { 15, R.drawable.net5 }, { 14, R.drawable.net4 }, { 8, R.drawable.net3 },
				{ 7, R.drawable.net2 }, { 3, R.drawable.net1 } };
		for (int[] c : cases) {
			signal(c[0], c[0] == 15 ? State.CONNECTED : State.DISCONNECTED);
			assertEquals(c[1], image(ui.signal));
			assertEquals(c[0] == 15 ? View.VISIBLE : View.GONE, ui.findViewById(R.id.wifi).getVisibility());
		}
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM, asu 20 still shows the no-SIM icon, and a connecting Wi-Fi counts as
		// visible.
		signal(20, State.CONNECTING);
		assertEquals(R.drawable.nosim, image(ui.signal));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.wifi).getVisibility());
		controller.pause().stop().destroy();
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		// The icon stays at no-SIM after destroy, so signal updates no longer reach the view.
		signal(3, State.CONNECTED);
		assertEquals(R.drawable.nosim, image(ui.signal));
	}

	@Test
	public void callsCloseTheScreenAndSwitchTheService() {
		MainUI ui = open();
		// Clearing starts from open() makes the checks below see only starts caused by call state.
		shadowOf(app).clearStartedServices();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(ui.isFinishing());
		assertEquals(Mainservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.pause().stop().destroy();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(Mainservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// After idle has restarted the service, ringing with no screen open stops nothing.
		assertNull(shadowOf(app).getNextStoppedService());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

		ui = open();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(ui.isFinishing());
	}

	@Test
	public void backKeyDoesNothing() {
		MainUI ui = open();
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ui.isFinishing());
	}

	Intent screen(String action) {
		app.sendBroadcast(new Intent(action));
		idle(0);
		// Returns null when the broadcast started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffBringsTheLockBackOnlyWhenEnabled() {
		ServiceController<Mainservice> service = Robolectric.buildService(Mainservice.class).create();
		// Before "ServiceScreen" is set, screen-off starts nothing, and screen-on starts nothing
		// even when it is enabled.
		assertNull(screen(Intent.ACTION_SCREEN_OFF));
		app.getSharedPreferences("Screensettings", Context.MODE_PRIVATE).edit().putBoolean("ServiceScreen", true).commit();
		assertNull(screen(Intent.ACTION_SCREEN_ON));
		Intent started = screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(MainUI.class.getName(), started.getComponent().getClassName());
		// An activity started from a receiver's context needs a new task.
		assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		service.destroy();
		// Destroying the service unregisters its receiver.
		assertNull(screen(Intent.ACTION_SCREEN_OFF));
	}
}

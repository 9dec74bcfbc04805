/*
 * Shows a lock screen with a clock, battery, signal and Wi-Fi status over the keyguard, which it
 * dismisses and disables, plus a thumb area that plays a scanning animation while pressed. While
 * the thumb is held, each full down-and-back sweep of the bar counts as one scan and gives a short
 * vibration. On release, the count is compared with the required scan number from the shared
 * settings. A match shows a grant and then closes the screen; any other count shows a denial and
 * resets. Settings are reread on every resume, which also restarts the clock runnable that pause
 * removes, and call state changes close the screen and stop or start Mainservice.
 */
package com.ixvalio.fake.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainUI extends Activity {

	ImageView bat;
	ImageView signal;
	ImageView thumb;
	ImageView thumb_desc;
	TextView put_thumb;
	TextView time;
	TextView timeformat;
	TextView dateformat;
	TextView bat_per;
	Animation mAnimation;
	ImageView bar;
	Vibrator vib;
	ImageView wifiIcon;

	/**
	 * no_scan counts scans in the current press, and scanno is the exact count needed to grant.
	 * denials counts denied releases. scanno starts at 3 and is replaced from settings on each
	 * resume.
	 */
	int j = 0, s = 0, t = 0, denials = 0, scanno=3, no_scan = 0;
	/**
	 * repeats counts animation repeats since the press started, and nextScanAt is the next even
	 * repeat that counts as a scan.
	 */
	int nextScanAt, repeats, sweeps;
	/**
	 * True while a new press may start a scan. A release clears it and only a denial sets it back,
	 * so after a grant further presses are ignored until the screen closes.
	 */
	boolean isTouchState = true;
	/**
	 * Runs the clock runnable; onPause removes everything posted to it.
	 */
	Handler clock = new Handler();
	PhoneStateListener signalListener, phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainui);

		// Dismiss keyguard
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Show when locked
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// The keyguard lock is kept in a public static field, so other classes can reach it after
		// this screen is gone.
		keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		lock = keyguardManager.newKeyguardLock("keyguard");
		lock.disableKeyguard();

		bat = (ImageView) findViewById(R.id.bat);
		signal = (ImageView) findViewById(R.id.signal);
		thumb = (ImageView) findViewById(R.id.thumb);
		thumb_desc = (ImageView) findViewById(R.id.thumb_desc);
		put_thumb = (TextView) findViewById(R.id.put_thumb);
		time = (TextView) findViewById(R.id.time);
		timeformat = (TextView) findViewById(R.id.timeformat);
		dateformat = (TextView) findViewById(R.id.date);
		bat_per = (TextView) findViewById(R.id.bat_per);
		bar = (ImageView) findViewById(R.id.bar);
		// Battery
		registerReceiver(this.mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Signal Strenght and WiFi
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Each signal strength change also rechecks the Wi-Fi state, in updateSignalStrength.
		signalListener = new MyPhoneStateListener();

		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// PhoneState
		phoneStateListener = new PhoneStateListener() {
			// A ringing or answered call closes this screen. A ringing call also stops
			// Mainservice, and the idle state starts it again, then releases the listener of a
			// closed screen.
			public void onCallStateChanged(int state, String incomingNumber) {
				Intent i = new Intent(getApplicationContext(), Mainservice.class);
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// Called when someone is ringing to this phone
					finish();
					stopService(i);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// Called to disconnect a call
					  startService(i); 
					if (isFinishing())
						telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
					 
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Called to initiate a call with/without dialing an
					// outgoing number
					finish();
					break;
				default:
					break;
				}
			}
		};
		// Register the listener wit the telephony manager
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// TouchListener
		thumb.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Masking strips the pointer index, so extra fingers arrive as pointer actions
				// that match no case and are ignored.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					if (isTouchState) {
						// Each new press starts its scan count from zero.
						no_scan = 0;
						thumb_desc.setVisibility(View.VISIBLE);
						thumb_desc.setImageResource(R.drawable.putfinger);
						put_thumb.setVisibility(View.GONE);
						bar.setVisibility(View.VISIBLE);
						
						// Animation
						mAnimation = new TranslateAnimation(0, 0, 0, thumb
								.getHeight());
						// Each pass down the thumb takes 500 ms and, in reverse mode, the next
						// pass goes back up, so one full sweep down and back is two repeats, about
						// one second.
						mAnimation.setDuration(500);
						mAnimation.setFillAfter(true);
						mAnimation.setRepeatCount(Animation.INFINITE);
						mAnimation.setRepeatMode(Animation.REVERSE);

						vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

						// Animation Start
						bar.setAnimation(mAnimation);

						mAnimation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								// Reset for each press, so the first scan counts at the second
								// repeat.
								repeats = 0;
								nextScanAt = 2;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								repeats++;
								// Every second repeat, one full sweep, adds a scan and vibrates
								// for 30 ms. For example, repeats 2, 4 and 6 give three scans at
								// roughly 1, 2 and 3 seconds of holding.
								if (nextScanAt == repeats) {
									no_scan++;
									vib.vibrate(30);
									nextScanAt = nextScanAt + 2;
								}
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								sweeps = repeats / 2;

								bar.clearAnimation();
								bar.setVisibility(View.INVISIBLE);
								thumb_desc.setVisibility(View.VISIBLE);
								thumb_desc.setImageResource(R.drawable.scanning);
							}
						});
					}
					break;

				case MotionEvent.ACTION_UP:
					if (isTouchState) {
						isTouchState = false;
					}
					// The release stops the sweep, and the scan count reached so far decides the
					// outcome.
					mAnimation.cancel();
					bar.clearAnimation();
					bar.setVisibility(View.INVISIBLE);
					
					
					// Only an exact match grants, so releasing too early or too late both deny.
					// With scanno 3, repeats 6 and 8 fall near 3 and 4 seconds of holding, so a
					// release between them grants.
					if (no_scan == scanno) {
						Handler h = new Handler();
						Runnable r = new Runnable() {

							@Override
							public void run() {

								thumb_desc.setVisibility(View.VISIBLE);
								thumb_desc.setImageResource(R.drawable.granted);

							}
						};
						// The granted image shows 2 seconds after release and the screen closes a
						// second later. isTouchState stays false in between, so no new scan can
						// start.
						h.postDelayed(r, 2000);

						Handler h1 = new Handler();
						Runnable r1 = new Runnable() {

							@Override
							public void run() {

								finish();
							}
						};
						h1.postDelayed(r1, 3000);

					} else {
						Handler h = new Handler();
						Runnable r = new Runnable() {

							@Override
							public void run() {
								// If several releases queued this runnable, only the first counts
								// a denial, because it sets isTouchState back to true.
								if (isTouchState == false) {
									denials = denials + 1;

									thumb_desc.setVisibility(View.VISIBLE);
									thumb_desc
											.setImageResource(R.drawable.denied);
									isTouchState = true;

								}

							}
						};
						h.postDelayed(r, 2000);

						Handler h1 = new Handler();
						Runnable r1 = new Runnable() {

							@Override
							public void run() {
								// One second after the denial image, the prompt returns if presses
								// are allowed again.
								if (isTouchState) {
									thumb_desc.setVisibility(View.INVISIBLE);
									bar.setVisibility(View.INVISIBLE);
									put_thumb.setVisibility(View.VISIBLE);
								}
							}
						};
						h1.postDelayed(r1, 3000);
					}
					break;
				}
				// Consuming every event, including the down, keeps the thumb receiving the up
				// event of each press.
				return true;

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, and starts again the clock runnable that onPause removed.
		Setting();
	}

	protected void Setting() {

		SharedPreferences spref = getSharedPreferences("Screensettings",
				MODE_PRIVATE);
		// Settings hold these numbers as strings, and a non-numeric string throws when parsed. A
		// timeformat of 0 picks the 12-hour clock, 1 the 24-hour clock, and any other value starts
		// no clock.
		int timeformat = Integer.parseInt(spref.getString("timeformat", "0"));
		scanno = Integer.parseInt(spref.getString("scan", "3"));

		switch (timeformat) {
		case 0:
			time12Hour();
			break;
		case 1:
			time24Hour();
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the clock runnable while paused; onResume posts a new one.
		clock.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBatInfoReceiver);
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		// During a call the call listener stays, so that the idle state can start Mainservice again.
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// swallow the back key
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Set Time at 24 Hour format
	private void time24Hour() {
		timeformat.setVisibility(View.GONE);
		final Runnable r = new Runnable() {
			public void run() {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String str = sdf.format(date);
				time.setText(str);

				SimpleDateFormat dateonly = new SimpleDateFormat(
						"EEEE dd MMMM");
				String str3 = dateonly.format(date);
				dateformat.setText(str3);

				clock.postDelayed(this, 1000);

			}
		};
		// The first tick comes after 10 ms, then the runnable reposts itself on clock every second
		// until onPause removes it.
		clock.postDelayed(r, 10);
	}

	// Set Time at 12 Hour format

	private void time12Hour() {
		// Uses the same loop as time24Hour, but the hour runs 01–12 and the am/pm marker goes to
		// the separate timeformat view, which is shown here and hidden in 24-hour mode.
		timeformat.setVisibility(View.VISIBLE);
		final Runnable r = new Runnable() {
			public void run() {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
				String str = sdf.format(date);
				SimpleDateFormat sdfa = new SimpleDateFormat("aaa");
				String stra = sdfa.format(date);

				SimpleDateFormat dateonly = new SimpleDateFormat(
						"EEEE dd MMMM");
				String str3 = dateonly.format(date);

				time.setText(str);
				timeformat.setText(stra);
				dateformat.setText(str3);
				clock.postDelayed(this, 1000);

			}
		};
		clock.postDelayed(r, 10);

	}

	// Set Battery Percentage and Icon
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
			// Level defaults to 0 when missing. Charging or full shows the charging icon.
			// Otherwise the level picks a quarter bucket, so 60 shows bat75, and a level of 0 or
			// outside 1–100 leaves the icon as it was.
			int level = intent.getIntExtra("level", 0);
			bat_per.setText(level + "%");
			bat_per.setTextSize(12);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
			boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
			if (isCharging) {
				bat.setImageResource(R.drawable.batterycharging);
			} else if (isFull) {
				bat.setImageResource(R.drawable.bat100);
			} else {
				if (level > 0 && level <= 25)
					bat.setImageResource(R.drawable.bat20);
				else if (level > 25 && level <= 50)
					bat.setImageResource(R.drawable.bat50);
				else if (level > 50 && level <= 75)
					bat.setImageResource(R.drawable.bat75);
				else if (level > 75 && level <= 100)
					bat.setImageResource(R.drawable.bat100);
			}
		}
	};
	
	KeyguardManager keyguardManager;
	public static KeyguardManager.KeyguardLock lock;
	
	

	// set Signal Strength
	public class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// The GSM value runs 0–31 in ASU, with 99 for unknown, and is bucketed in
			// updateSignalStrength.
			int strength = signalStrength.getGsmSignalStrength();
			updateSignalStrength(signal, strength);

		}

	}

	TelephonyManager telephonyManager;

	void updateSignalStrength(ImageView signal, int strength) {

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		wifiIcon = (ImageView) findViewById(R.id.wifi);

		// Wi-Fi is shown while connected or connecting and hidden otherwise, checked again on each
		// signal change.
		if (wifi == android.net.NetworkInfo.State.CONNECTED
				|| wifi == android.net.NetworkInfo.State.CONNECTING) {
			wifiIcon.setVisibility(View.VISIBLE);
			wifiIcon.setBackgroundResource(R.drawable.wifi);
		} else {

			wifiIcon.setVisibility(View.GONE);
		}

		
		int signal_image;

		// With no SIM, the nosim icon wins over any strength value.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
			signal_image = R.drawable.nosim;
		}
		else
		{
		// The buckets are 15 and up, 12–14, 8–11, 4–7, and below 4; 99 (unknown) shows net1. For
		// example, 10 shows net3.
		if (strength >= 15 && strength != 99) {
			signal_image = R.drawable.net5;
		} else if (strength >= 12 && strength < 15) {
			signal_image = R.drawable.net4;

		}

		else if (strength >= 8 && strength < 12) {
			signal_image = R.drawable.net3;
		}

		else if (strength >= 4 && strength < 8) {
			signal_image = R.drawable.net2;

		}

		else {
			signal_image = R.drawable.net1;

		}
		}
		signal.setImageResource(signal_image);
	}

}

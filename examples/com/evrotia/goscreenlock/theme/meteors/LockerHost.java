/*
 * Walks a RootView through the order of calls a locker host makes. It sets up a plain Activity,
 * makes the RootView its content and creates the service the RootView asked to start. It then
 * calls onStart with settings, onResume, and onMonitor once per type. After one second of looper
 * time it captures one frame's texts, and it ends with onPause and onDestroy.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.meteors.switcher.handler.SwitcherService;
import com.evrotia.goscreenlock.theme.meteors.view.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the locker host that applies this theme: a full-screen Activity on a 720x1280 screen shows
 * the theme's RootView, feeds it settings and monitor bundles, and prints what it fed and the texts
 * that the clock page then draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockerHost {

	@Test
	public void run() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The theme is set before setup() so that it is in place when onCreate creates the window;
		// a theme set after the window exists would not make it full screen.
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		Activity host = controller.setup().get();
		RootView lockScreen = new RootView(host);
		host.setContentView(lockScreen);
		// The system's part: it runs the service that the lock screen starts.
		Intent service = shadowOf(host.getApplication()).getNextStartedService();
		// Robolectric only records the startService call the RootView made while it was being
		// built, so the service is created here, which registers its receiver before any switch
		// request can be sent.
		Robolectric.buildService(SwitcherService.class, service).create();

		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		settings.putString("dateformat", "dd/MM/yyyy");
		settings.putBoolean("isfullscreen", true);
		settings.putInt("call", 1);
		settings.putInt("sms", 2);
		settings.putInt("batterystate", 1);
		settings.putInt("batterylevel", 90);
		lockScreen.onStart(settings);
		lockScreen.onResume();
		System.out.println("fed onStart(" + settings + "), then onResume()");
		// Each type is paired with the param at the same index, so the two arrays must stay the
		// same length; "batterylevel" arrives as 65 after onStart set 90.
		String[] types = { "call", "sms", "batterystate", "batterylevel", "themepreview" };
		int[] params = { 3, 4, 2, 65, 0 };
		for (int i = 0; i < types.length; i++) {
			Bundle monitor = new Bundle();
			monitor.putString("type", types[i]);
			monitor.putInt("param", params[i]);
			lockScreen.onMonitor(monitor);
			System.out.println("fed onMonitor(" + monitor + ")");
		}
		// Advancing the main looper's clock by one second lets posted redraws and timed work run
		// before the frame is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		final List<String> texts = new ArrayList<String>();
		// The canvas subclass records each string passed to this drawText overload instead of
		// drawing it, so the printout lists texts in draw order; anything drawn through other
		// Canvas methods is not captured.
		lockScreen.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		System.out.println("the clock page draws: " + texts);
		// onPause comes before onDestroy, the same order Host.close uses.
		lockScreen.onPause();
		lockScreen.onDestroy();
		System.out.println("fed onPause() and onDestroy()");
	}
}

package com.evrotia.goscreenlock.theme.meteors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.appselector.AppPickerDialog;
import com.evrotia.goscreenlock.theme.meteors.switcher.handler.SwitcherService;
import com.evrotia.goscreenlock.theme.meteors.view.RootView;
import com.evrotia.goscreenlock.theme.meteors.view.ScreenContainer;
import com.evrotia.goscreenlock.theme.meteors.view.SwitchPanel;
import com.evrotia.goscreenlock.theme.meteors.view.ToolsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the locker host that applies this theme: a full-screen Activity on a 720x1280 screen shows
 * the theme's RootView and drives it, and prints what it fed and what the lock screen did. The
 * phone has one app of its own, Notes; the host locks the screen twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockerHost {
	private Activity host;

	@Test
	public void run() throws InterruptedException {
		// The system's part: the phone's own app, with a launcher entry.
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);

		RootView lockScreen = lock();
		drag(lockScreen, 650, 100, 400);
		System.out.println("after a swipe to the left, the tools page shows: " + labels(lockScreen));

		WifiManager wifiManager = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String before = wifiManager.isWifiEnabled() ? "on" : "off";
		View wifi = find(lockScreen, SwitchPanel.class).get(0).findViewById(1);
		drag(wifi, 10, 10, 10);
		System.out.println("the system's wifi was " + before + "; after a press on WIFI it is "
				+ (wifiManager.isWifiEnabled() ? "on" : "off"));

		for (View add : find(find(lockScreen, ToolsPanel.class).get(0), View.class)) {
			if (add.getClass() == View.class && add.hasOnClickListeners()) {
				add.performClick();
			}
		}
		AppPickerDialog picker = find(lockScreen, AppPickerDialog.class).get(0);
		for (int wait = 0; wait < 200 && !labels(picker).contains("Notes"); wait++) {
			Thread.sleep(50);
			idle(lockScreen, 16);
		}
		System.out.println("a press on ADD opens the picker, which offers: " + labels(picker));
		((View) label(picker, "Notes").getParent()).performClick();
		picker.findViewById(102).performClick();
		System.out.println("after choosing Notes and OK, the tools page shows: " + labels(lockScreen));
		((ViewGroup) label(lockScreen, "Notes").getParent()).getChildAt(0).performClick();
		System.out.println("a tap on Notes starts " + shadowOf(host).getNextStartedActivity().getComponent()
				.flattenToShortString() + ", and the host Activity is finishing: " + host.isFinishing());
		lockScreen.onPause();
		lockScreen.onDestroy();
		System.out.println("fed onPause() and onDestroy()");

		lockScreen = lock();
		drag(lockScreen, 80, 680, 1000);
		System.out.println("after a drag across the slider, the host Activity is finishing: " + host.isFinishing());
		lockScreen.onPause();
		lockScreen.onDestroy();
		System.out.println("fed onPause() and onDestroy()");
	}

	/** Shows a new lock screen in a new host Activity, feeds it and prints its clock page. */
	private RootView lock() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		host = controller.setup().get();
		RootView lockScreen = new RootView(host);
		host.setContentView(lockScreen);
		// The system's part: it runs the service that the lock screen starts.
		Intent service = shadowOf(host.getApplication()).getNextStartedService();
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
		String[] types = { "call", "sms", "batterystate", "batterylevel", "themepreview" };
		int[] params = { 3, 4, 2, 65, 0 };
		for (int i = 0; i < types.length; i++) {
			Bundle monitor = new Bundle();
			monitor.putString("type", types[i]);
			monitor.putInt("param", params[i]);
			lockScreen.onMonitor(monitor);
			System.out.println("fed onMonitor(" + monitor + ")");
		}
		idle(lockScreen, 1000);
		System.out.println("the clock page draws: " + drawnTexts(lockScreen));
		return lockScreen;
	}

	/** Lets time pass as the screen would, drawing a frame every 16 ms. */
	private static void idle(View view, long millis) {
		View root = view.getRootView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(screen);
		}
	}

	/** A horizontal drag at the given height, from x1 to x2, dispatched as a finger would. */
	private static void drag(View view, float x1, float x2, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y, 0));
		for (int step = 1; step <= 10; step++) {
			idle(view, 10);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, at[0] + x1 + (x2 - x1) * step / 10, at[1] + y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x2, at[1] + y, 0));
		idle(view, 1000);
	}

	private static List<String> drawnTexts(View view) {
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The shown labels: on the tools page when given the whole lock screen. */
	private static List<String> labels(View view) {
		List<ScreenContainer> tools = find(view, ScreenContainer.class);
		List<String> labels = new ArrayList<String>();
		for (TextView label : find(tools.isEmpty() ? view : tools.get(0), TextView.class)) {
			if (label.isShown()) {
				labels.add(label.getText().toString());
			}
		}
		return labels;
	}

	private static View label(View view, String text) {
		for (TextView label : find(view, TextView.class)) {
			if (label.isShown() && label.getText().toString().equals(text)) {
				return label;
			}
		}
		throw new AssertionError("no " + text + " shown");
	}
}

/*
 * Drives a RootView the way a locker host would, for the tests. The constructor sets up a
 * full-screen Activity and makes the RootView its content. It creates the SwitcherService the
 * RootView asked to start, calls onStart and onResume, and lets 600 ms of frames pass. touch, drag
 * and frames advance the main looper in 16 ms steps and redraw the window at each step, so posted
 * work moves on as it would on a screen. drawn, find, labels and label inspect the result, and
 * close ends the lifecycle only once.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.switcher.handler.SwitcherService;
import com.evrotia.goscreenlock.theme.meteors.view.RootView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a full-screen host Activity that shows a RootView and drives it as a locker does. */
final class Host {
	final Activity activity;
	final RootView root;
	/**
	 * Makes close run onPause and onDestroy at most once, however often it is called.
	 */
	private boolean closed;

	Host(Bundle settings) {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// Set before setup() so that the full-screen theme is in place when the window is created.
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		activity = controller.setup().get();
		root = new RootView(activity);
		activity.setContentView(root);
		// Robolectric only records the startService call the RootView made while it was being
		// built, so the service is created here; without it, switch requests would reach no
		// receiver.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(SwitcherService.class, service).create();
		root.onStart(settings);
		root.onResume();
		// 600 ms of frames let posted work and the first layout and drawing run before a test
		// looks at anything.
		frames(600);
	}

	void monitor(String type, int param) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("param", param);
		root.onMonitor(bundle);
	}

	void close() {
		if (!closed) {
			closed = true;
			root.onPause();
			root.onDestroy();
		}
	}

	Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	void frames(long millis) {
		frames(activity, millis);
	}

	/** Lets time pass as the screen would, drawing the activity's window every 16 ms. */
	static void frames(Activity activity, long millis) {
		Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		// Steps are 16 ms each, so 100 ms runs 7 steps, at times 0, 16, 32, 48, 64, 80 and 96; any
		// value from 1 to 16 runs one step, and 0 runs none.
		for (long time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Drawing the whole decor view at each step runs every view's onDraw, as a real frame
			// would.
			activity.getWindow().getDecorView().draw(screen);
		}
	}

	/** Sends one touch event to the window at a point given in the view's own coordinates. */
	void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		// The view's position in the window is added to the point, so dispatch from the root view
		// reaches the same spot the caller named in the view's own coordinates.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// The down time is set 100 ms before the event time; after dispatch one 16 ms frame
		// passes, so each touch is followed by a redraw.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now - 100, now, action, at[0] + x, at[1] + y, 0));
		frames(16);
	}

	void drag(View view, float x1, float x2, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y);
		// Ten MOVE events at equal steps: a drag from 650 to 100 moves 55 pixels per step and ends
		// exactly at 100, where UP is sent.
		for (int step = 1; step <= 10; step++) {
			touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y);
		}
		touch(view, MotionEvent.ACTION_UP, x2, y);
		// A full second of frames after release lets a pager settle on its page before the test
		// checks it.
		frames(1000);
	}

	/** The texts and the number of matrix-placed bitmaps that one frame of the view draws. */
	static List<String> drawn(View view) {
		final List<String> texts = new ArrayList<String>();
		// Only drawText and the matrix form of drawBitmap are overridden, so other drawing is not
		// recorded; each matrix-placed bitmap adds the word "bitmap", which LockScreenTest uses to
		// tell that meteors are being drawn.
		view.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				texts.add("bitmap");
			}
		});
		return texts;
	}

	/**
	 * Delivers a broadcast to the receivers that the manifest declares for it, as the system does.
	 * Robolectric's own delivery leaves out filters with a data scheme.
	 */
	static void deliver(Intent intent) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each resolved receiver class is created through its no-argument constructor and called
		// directly on the test thread, with the application as context.
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
		}
		// Idling afterwards runs anything the receivers posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search is depth-first, parent before children, in child order, and includes the
		// starting view itself when it matches.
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

	/** The labels of the shown text views under the view. */
	static List<String> labels(View view) {
		List<String> labels = new ArrayList<String>();
		for (TextView text : find(view, TextView.class)) {
			// isShown requires the view and all its ancestors to be visible and attached, so text
			// under a GONE or INVISIBLE ancestor is left out.
			if (text.isShown()) {
				labels.add(text.getText().toString());
			}
		}
		return labels;
	}

	static TextView label(View view, String text) {
		for (TextView label : find(view, TextView.class)) {
			if (label.isShown() && label.getText().toString().equals(text)) {
				return label;
			}
		}
		// The error lists every shown label, so a failing test shows what was on screen instead.
		throw new AssertionError("no " + text + " in " + labels(view));
	}
}

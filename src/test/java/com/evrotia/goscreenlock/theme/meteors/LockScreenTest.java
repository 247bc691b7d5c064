/*
 * Tests a RootView inside its host, with one Host per test; the @After method closes it, so every
 * lock screen ends with onPause and onDestroy. The tests feed settings and monitor values, then
 * check the texts and bitmaps one frame draws and the tick receivers the clock registers. They
 * also cover page turns and the indicator, unlocking from the info panel, and the theme-preview
 * spinner. The last test checks that a second lock screen starts from reset static state on a
 * larger screen.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.appselector.SelectedAppAdapter;
import com.evrotia.goscreenlock.theme.meteors.guide.ViewPageActivity;
import com.evrotia.goscreenlock.theme.meteors.view.ClockView;
import com.evrotia.goscreenlock.theme.meteors.view.InfoPanel;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorPointLayout;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;
import com.evrotia.goscreenlock.theme.meteors.view.Spinner;
import com.evrotia.goscreenlock.theme.meteors.view.ToolsPanel;
import com.evrotia.goscreenlock.theme.meteors.view.WidgetContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {
	/**
	 * Every test assigns host before anything that can fail, since close dereferences it after
	 * each test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void clockPageShowsDateMonitorValuesAndMeteors() throws InterruptedException {
		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		settings.putString("dateformat", "dd.MM.yyyy");
		settings.putInt("call", 2);
		host = new Host(settings);
		host.monitor("sms", 5);
		host.monitor("batterylevel", 70);
		host.monitor("batterystate", 1);

		// Host.drawn records whole drawText strings, so the date, the weekday and each panel row
		// must be drawn as single strings for these contains checks to match.
		List<String> drawn = Host.drawn(host.root);
		assertTrue(drawn.contains(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
		assertTrue(drawn.contains(new SimpleDateFormat("EEEE").format(new Date())));
		assertTrue(drawn.toString(), drawn.containsAll(List.of("Missed calls: 2", "Messages: 5", "Battery: 70% (state 1)")));
		// Meteors keep wall-clock time and start within five seconds.
		for (int wait = 0; wait < 100 && !drawn.contains("bitmap"); wait++) {
			// Up to 100 waits of 100 ms allow ten seconds in all; real sleeps are needed because
			// advancing the looper's clock does not move wall-clock time.
			Thread.sleep(100);
			drawn = Host.drawn(host.root);
		}
		assertTrue("meteors fall while resumed", drawn.contains("bitmap"));
	}

	@Test
	public void malformedDateFormatFallsBackAndRingTurnsWhilePaused() {
		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		// The unquoted letter t is not a SimpleDateFormat pattern letter, so this pattern cannot
		// be compiled, and the drawn date must fall back to yyyy-MM-dd.
		settings.putString("dateformat", "dd/MM/yyyy at HH:mm");
		host = new Host(settings);
		assertTrue(Host.drawn(host.root).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		// The screen is paused first and then fed a monitor value before the clock is drawn, so
		// the check shows that the ring is placed from the current minute even while paused.
		host.root.onPause();
		// The minute is read before drawing, so the check holds only if the minute does not change
		// between here and the draw.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		host.monitor("sms", 1);
		final List<Float> turns = new ArrayList<Float>();
		Host.find(host.root, ClockView.class).get(0).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
			@Override
			public void rotate(float degrees) {
				turns.add(degrees);
			}
		});
		// Expected first rotation: minute 0 gives 30 degrees, any other minute -6 degrees per
		// minute, so minute 15 gives -90.
		assertEquals("the first label turns to the minute", minute == 0 ? 30 : -6 * minute, turns.get(0), 0.01f);
	}

	@Test
	public void containerTicksAgainAfterStopAndStartAndStopsTwice() {
		host = new Host(new Bundle());
		WidgetContainer clock = Host.find(host.root, WidgetContainer.class).get(0);
		// After the first stop one TIME_TICK receiver is still registered, so another receiver for
		// that action stays registered throughout, and the count runs 1, 2, 1.
		clock.onStop();
		assertEquals(1, tickReceivers());
		clock.onStart();
		assertEquals(2, tickReceivers());
		// Stopping again after the restart brings the count back to 1, so each start registers
		// once and each stop unregisters what that start registered.
		clock.onStop();
		assertEquals(1, tickReceivers());
	}

	private static int tickReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counts every registered receiver whose filter has TIME_TICK, whoever registered it.
			if (wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void swipeTurnsToToolsPageAndIndicatorFollows() {
		host = new Host(new Bundle());
		ViewPager pager = Host.find(host.root, ViewPager.class).get(0);
		MeteorPointLayout indicator = Host.find(host.root, MeteorPointLayout.class).get(0);

		// A right-to-left drag across the root at height 500, from 650 to 100 pixels, turns the
		// pager to page 1.
		host.drag(host.root, 650, 100, 500);

		assertEquals(1, pager.getCurrentItem());
		// Once page 1 is shown, the indicator's first child is expected at the right edge, centred
		// vertically.
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL,
				((FrameLayout.LayoutParams) indicator.getChildAt(0).getLayoutParams()).gravity);
		host.drag(host.root, 100, 650, 500);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void slidingAcrossInfoPanelUnlocksAndHoldsThePager() {
		host = new Host(new Bundle());
		InfoPanel panel = Host.find(host.root, InfoPanel.class).get(0);
		ViewPager pager = Host.find(host.root, ViewPager.class).get(0);

		// The points are in the panel's own coordinates; Host.touch adds the panel's position in
		// the window.
		host.touch(panel, MotionEvent.ACTION_DOWN, 300, 100);
		assertTrue(InfoPanel.touchLocked);
		// A move of 200 pixels is less than half of the 720-pixel panel, so it must not unlock.
		host.touch(panel, MotionEvent.ACTION_MOVE, 100, 100);
		host.touch(panel, MotionEvent.ACTION_UP, 100, 100);
		assertFalse(InfoPanel.touchLocked);
		// touchLocked kept the pager from taking the move, so the page stays 0.
		assertEquals(0, pager.getCurrentItem());
		assertFalse("a short drag does not unlock", host.activity.isFinishing());

		// 650 to 100 is 550 pixels, past half of 720, so the panel unlocks and the host Activity
		// is finishing, while the pager still stays on page 0.
		host.drag(panel, 650, 100, 100);
		assertTrue(host.activity.isFinishing());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void themePreviewSpinnerSwapsOnFirstTapAndOpensPreviewOnSecond() {
		host = new Host(new Bundle());
		Spinner spinner = Host.find(host.root, Spinner.class).get(0);
		// The spinner stays hidden until a themepreview monitor value arrives.
		assertEquals(View.GONE, spinner.getVisibility());

		host.monitor("themepreview", 1);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(R.drawable.mum1, shadowOf(spinner.getBackground()).getCreatedFromResId());
		// The first click only swaps the drawable from mum1 to mum2 and starts nothing.
		spinner.performClick();
		assertEquals(R.drawable.mum2, shadowOf(spinner.getBackground()).getCreatedFromResId());
		assertNull(host.nextStarted());
		spinner.performClick();

		// The second click starts the guide as a new task and finishes the host Activity.
		Intent preview = host.nextStarted();
		assertEquals(ViewPageActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue((preview.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void nextLockScreenStartsCleanOnItsOwnScreen() {
		Host first = new Host(new Bundle());
		// Sets the three static flags that ThemeInitializer resets, as an earlier lock screen
		// might have left them.
		ToolsPanel.expanded = true;
		InfoPanel.touchLocked = true;
		SelectedAppAdapter.limitReached = true;
		first.close();
		// Closing the first lock screen drops the shared typeface, so the next one has to load its
		// own.
		assertNull(WidgetContainer.font);

		// 540 dp at xhdpi is 1080 pixels, 1.5 times the 720 of the first screen, which is the
		// width scale expected below.
		RuntimeEnvironment.setQualifiers("w540dp-h960dp-xhdpi");
		host = new Host(new Bundle());
		assertFalse(ToolsPanel.expanded);
		assertFalse(InfoPanel.touchLocked);
		assertFalse(SelectedAppAdapter.limitReached);
		assertEquals(1.5f, MeteorUtils.getWidthScale(), 0.001f);
		assertTrue(WidgetContainer.font != null);

		// On the wider screen a drag from 1000 to 100 moves 900 pixels, past half of 1080; only
		// the new host finishes, which shows that UnlockManager now points at the new RootView and
		// not the first.
		host.drag(Host.find(host.root, InfoPanel.class).get(0), 1000, 100, 100);
		assertTrue(host.activity.isFinishing());
		assertFalse(first.activity.isFinishing());
	}
}

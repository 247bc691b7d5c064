/*
 * Drives the switch page through Host and checks that the image each switch shows and the system
 * state move together. The system state covers Wi-Fi, Bluetooth, the ringer and the torch, all
 * read through Robolectric shadows. Each press moves the ViewPager to page 1, taps a switch in
 * SwitchPanel by its id, lets 100 frames run and reads the drawable resource the switch then
 * shows. The tests also check that a touch the pager cancels does nothing, that a second tap
 * before the first has answered is refused, and that refused toggles end on the image for the real
 * state. Every test builds its own Host, and close releases it afterwards.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.meteors.view.SwitchPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwitchTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Host host;

	@After
	public void close() {
		// Runs after each test, so every test must assign host or this throws a
		// NullPointerException.
		host.close();
	}

	/** Presses the switch with that switch_state id and returns the image it then shows. */
	private int press(int id) {
		// Jumps to page 1 without smooth scrolling, so no scroll is still running when the switch
		// is touched.
		Host.find(host.root, ViewPager.class).get(0).setCurrentItem(1, false);
		View view = Host.find(host.root, SwitchPanel.class).get(0).findViewById(id);
		host.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		host.touch(view, MotionEvent.ACTION_UP, 10, 10);
		// Lets 100 frames pass so work posted after the tap has run before the background is read.
		host.frames(100);
		// getCreatedFromResId gives the drawable resource the background was loaded from, which is
		// how the on and off images are told apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pressesToggleWifiBluetoothAndRinger() {
		host = new Host(new Bundle());
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The starting Wi-Fi state is read rather than assumed, and the expected image is derived
		// from it: starting off, a press should turn Wi-Fi on and show wifi_d.
		boolean wifiWasOn = wifi.isWifiEnabled();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		assertEquals(wifiWasOn ? R.drawable.wifi_u : R.drawable.wifi_d, press(1));
		assertEquals(!wifiWasOn, wifi.isWifiEnabled());
		View wifiSwitch = Host.find(host.root, SwitchPanel.class).get(0).findViewById(1);
		// DOWN followed by CANCEL is what a view receives when a parent such as the pager takes
		// over the gesture, so it must not count as a press.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL }) {
			wifiSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		host.frames(100);
		assertEquals("a press that the pager takes for a swipe toggles nothing", !wifiWasOn, wifi.isWifiEnabled());
		// Throughout, the _d images go with the on state and _u with off; for the ringer, silent
		// shows voice_u and normal shows voice_d.
		assertEquals(R.drawable.bluetooth_d, press(2));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.voice_u, press(3));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.voice_d, press(3));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		View ringer = Host.find(host.root, SwitchPanel.class).get(0).findViewById(3);
		// Two taps are dispatched straight to the view with no frames between them, so the second
		// arrives before the first has answered. Only the first may take effect, leaving the
		// ringer silent.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			ringer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		host.frames(100);
		assertEquals("a second tap before the answer is refused", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.voice_u, shadowOf(ringer.getBackground()).getCreatedFromResId());
	}

	@Test
	public void torchFollowsItsSwitchAndGoesOffOnPause() {
		// Robolectric lists no camera by default, so a camera "0" with a flash unit is added
		// before the Host is created to give the torch something to switch.
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", camera);
		host = new Host(new Bundle());

		assertEquals(R.drawable.light_d, press(5));
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		// Pausing the root must turn the torch off again, which is checked after frames have run.
		host.root.onPause();
		host.frames(100);
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}

	@Test
	public void refusedTogglesEndShowingTheRealState() {
		host = new Host(new Bundle());
		// With no mobile data switching and no camera added, each press still ends on the off
		// image, data_u and light_u.
		assertEquals("mobile data can't be switched here", R.drawable.data_u, press(4));
		assertEquals("no camera, no torch", R.drawable.light_u, press(5));
	}
}

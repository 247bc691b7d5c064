/*
 * Answers requests sent as one broadcast action, with the switch chosen by the 1-based
 * switch_state extra. The receiver reads a setting through isOn, flips it through toggle and
 * reports through broadcastState. broadcastState takes its action from SwitchBroadcasts by the
 * same index. The torch state is the only state kept here: the torch callback and toggle both
 * write torchOn, and isOn reads it back. onCreate and onDestroy register and unregister the
 * receiver and the callback as a pair.
 */
package com.evrotia.goscreenlock.theme.meteors.switcher.handler;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.evrotia.goscreenlock.theme.meteors.switcher.SwitchBroadcasts;

/**
 * Carries out SwitchPanel's requests while it runs. A switch_state of 1 to 5 toggles that setting
 * and broadcasts its new state; -1 broadcasts every state. A toggle the system refuses broadcasts
 * the switch's failure action, or its unchanged state where the panel has no failure action.
 */
public class SwitcherService extends Service {
	/** Failure actions in switch_state order; the flashlight has none. */
	private static final String[] failedActions = { "meteors_failed_wifi_change",
			"meteors_failed_bluth_change", "meteors_failed_ring_change",
			"meteors_failed_apn_change", null };

	/**
	 * The flashlight state as last seen by this service, false until the callback or a toggle
	 * reports otherwise; CameraManager offers no getter for torch mode, so switch 5 is read from
	 * here.
	 */
	private boolean torchOn;

	/**
	 * CameraManager calls this once with the current state at registration, and again on every
	 * torch change, including changes made by other apps, which keeps torchOn in step.
	 */
	private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
		@Override
		public void onTorchModeChanged(String cameraId, boolean enabled) {
			torchOn = enabled;
		}
	};

	private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which matches neither branch, so such a broadcast is
			// ignored, as is any id above the table size, such as 6.
			int id = intent.getIntExtra("switch_state", 0);
			if (id == -1) {
				// A request of -1 reports all five switches in index order, 1 to 5, without
				// changing any of them.
				for (int i = 1; i <= SwitchBroadcasts.statusActions.length; i++) {
					broadcastState(i, isOn(i));
				}
			} else if (id >= 1 && id <= SwitchBroadcasts.statusActions.length) {
				// The target is the opposite of the current state; isOn returns false when it
				// cannot read the state, so such a request tries to turn the switch on.
				boolean on = !isOn(id);
				if (toggle(id, on)) {
					broadcastState(id, on);
				} else if (failedActions[id - 1] != null) {
					sendBroadcast(new Intent(failedActions[id - 1]));
				} else {
					broadcastState(id, isOn(id));
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(requestReceiver, new IntentFilter("com.evrotia.goscreenlock.theme.meteors.switch"));
		// A null handler delivers torch callbacks on the registering thread's looper, here the
		// main thread, the same thread the receiver runs on, so torchOn is written from one
		// thread.
		getCameraManager().registerTorchCallback(torchCallback, null);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(requestReceiver);
		getCameraManager().unregisterTorchCallback(torchCallback);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is reached only through
		// startService and the broadcast it registers for.
		return null;
	}

	private void broadcastState(int id, boolean on) {
		Intent intent = new Intent(SwitchBroadcasts.statusActions[id - 1]);
		// STATUS is 1 for on and 0 for off, as SwitchBroadcasts documents for every status action.
		intent.putExtra("STATUS", on ? 1 : 0);
		sendBroadcast(intent);
	}

	private boolean isOn(int id) {
		try {
			switch (id) {
			case 1:
				return getWifiManager().isWifiEnabled();
			case 2:
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				return adapter != null && adapter.isEnabled();
			case 3:
				return getAudioManager().getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
			case 4:
				// The mobile-data getter is looked up by name at runtime; if the method is absent
				// or the call fails, the catch below reports the switch as off.
				return (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled")
						.invoke(getSystemService(CONNECTIVITY_SERVICE));
			default:
				// Reached by any id other than 1 to 4; the receiver only passes 5 here.
				return torchOn;
			}
		} catch (Exception e) {
			// Every failure to read a state is logged at debug level and reported as off.
			Log.d("meteors", "switch " + id + " state unknown", e);
			return false;
		}
	}

	/** Returns false when the system refuses the change. */
	private boolean toggle(int id, boolean on) {
		try {
			switch (id) {
			case 1:
				// setWifiEnabled returns whether the system accepted the request, and that becomes
				// the success result.
				return getWifiManager().setWifiEnabled(on);
			case 2:
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				return adapter != null && (on ? adapter.enable() : adapter.disable());
			case 3:
				// Off means silent rather than vibrate, which isOn also reads back as off; on
				// restores normal ringing.
				getAudioManager().setRingerMode(on ? AudioManager.RINGER_MODE_NORMAL
						: AudioManager.RINGER_MODE_SILENT);
				return true;
			case 4:
				ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class)
						.invoke(getSystemService(CONNECTIVITY_SERVICE), on);
				return true;
			default:
				// The torch is set on the first camera whose characteristics report a flash; a
				// device with none returns false, and the receiver then broadcasts the unchanged
				// torch state.
				CameraManager cameraManager = getCameraManager();
				for (String cameraId : cameraManager.getCameraIdList()) {
					if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId)
							.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
						cameraManager.setTorchMode(cameraId, on);
						// torchOn is set at once rather than waiting for the callback, so a state
						// read that follows immediately already sees the new value.
						torchOn = on;
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			Log.d("meteors", "switch " + id + " refused", e);
			return false;
		}
	}

	private WifiManager getWifiManager() {
		return (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	}

	private AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	private CameraManager getCameraManager() {
		return (CameraManager) getSystemService(CAMERA_SERVICE);
	}
}

/*
 * Lays out five toggle switches and keeps them in step with status broadcasts. A touch that
 * completes a toggle sends a broadcast carrying the switch's view id, then locks that switch for 3
 * seconds; StatusReceiver sets each switch's image from the reported status. Failure broadcasts
 * send the same action with switch_state -1, and so does each tick, 500 ms after it starts
 * SwitcherService. Both receivers are registered in the constructor and must be unregistered
 * through release.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.switcher.SwitchBroadcasts;
import com.evrotia.goscreenlock.theme.meteors.switcher.handler.SwitcherService;

public final class SwitchPanel extends FrameLayout implements Callbacks.Releasable,
		Callbacks.Resettable, Callbacks.Tickable {
	/**
	 * This is computed when the panel is built, so Config.screenWidth must already be set; at a
	 * width of 480 it is 336.
	 */
	private int panelWidth = (int) (Config.screenWidth * 0.7f);
	private BroadcastReceiver switchReceiver;
	private BroadcastReceiver failureReceiver;

	private SwitchView lightSwitch;
	private SwitchView bluetoothSwitch;
	private SwitchView ringerSwitch;
	private SwitchView dataSwitch;
	private SwitchView wifiSwitch;

	public SwitchPanel(Context context) {
		super(context);
		IntentFilter filter = new IntentFilter();
		// Listens for every status action that SwitchBroadcasts lists; StatusReceiver acts only on
		// the five it names.
		for (int i = 0, len = SwitchBroadcasts.statusActions.length; i < len; ++i) {
			filter.addAction(SwitchBroadcasts.statusActions[i]);
		}
		switchReceiver = new StatusReceiver();
		context.registerReceiver(switchReceiver, filter);
        
		IntentFilter failureFilter = new IntentFilter();
		failureFilter.addAction("meteors_failed_wifi_change");
		failureFilter.addAction("meteors_failed_apn_change");
		failureFilter.addAction("meteors_failed_bluth_change");
		failureFilter.addAction("meteors_failed_ring_change");
		failureReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// 开关打开失败，广播 switch_state = -1
				Log.d("meteors", "打开开关失败。。。。");
				Intent failedIntent = new Intent("com.evrotia.goscreenlock.theme.meteors.switch");
				Bundle extras = new Bundle();
				extras.putInt("switch_state", -1);
				failedIntent.putExtras(extras);
				getContext().sendBroadcast(failedIntent);
				
			}
		};
		context.registerReceiver(failureReceiver, failureFilter);
		
		wifiSwitch = new SwitchView(getContext(), R.drawable.wifi_u,
				R.drawable.wifi_d);
		// The ids are the values broadcastState sends: 1 wifi, 2 bluetooth, 3 ringer, 4 data and 5
		// light.
		wifiSwitch.setId(1);
		addView(wifiSwitch);
		bluetoothSwitch = new SwitchView(getContext(), R.drawable.bluetooth_u,
				R.drawable.bluetooth_d);
		bluetoothSwitch.setId(2);
		addView(bluetoothSwitch);
		dataSwitch = new SwitchView(getContext(), R.drawable.data_u,
				R.drawable.data_d);
		dataSwitch.setId(4);
		addView(dataSwitch);
		lightSwitch = new SwitchView(getContext(), R.drawable.light_u,
				R.drawable.light_d);
		lightSwitch.setId(5);
		addView(lightSwitch);
		ringerSwitch = new SwitchView(getContext(), R.drawable.voice_u,
				R.drawable.voice_d);
		ringerSwitch.setId(3);
		addView(ringerSwitch);
		// Switch centres sit at odd tenths of the panel width. With a width of 336 the offset is
		// 33, so the centres are at 33, 99, 165, 231 and 297.
		final int offset = panelWidth / 10;
		placeSwitch(wifiSwitch, offset * 1);
		placeSwitch(bluetoothSwitch, offset * 3);
		placeSwitch(dataSwitch, offset * 5);
		placeSwitch(lightSwitch, offset * 7);
		placeSwitch(ringerSwitch, offset * 9);
	}

	private static void placeSwitch(View widget, int side) {
		int width = MeteorUtils.scaleHeight(60);
		LayoutParams params = new LayoutParams(width, width, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		// Subtracting half the width makes side the switch's horizontal centre.
		params.leftMargin = side - width / 2;
		widget.setLayoutParams(params);
	}

	@Override
	public final void tick() {
		Intent intent = new Intent();
		intent.setClass(getContext(), SwitcherService.class);
		// Each tick starts SwitcherService again and sends switch_state -1 500 ms later; any
		// exception from that send is ignored.
		getContext().startService(intent);
		
		 postDelayed(new Runnable() {
	
			@Override
			public final void run() {
				try {
					Intent failedIntent = new Intent("com.evrotia.goscreenlock.theme.meteors.switch");
					Bundle extras = new Bundle();
					extras.putInt("switch_state", -1);
					failedIntent.putExtras(extras);
					getContext().sendBroadcast(failedIntent);
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	@Override
	public final void release() {
		getContext().unregisterReceiver(switchReceiver);
		getContext().unregisterReceiver(failureReceiver);
	}

	@Override
	public final void reset() {
		// A lit flashlight is turned off and its id broadcast, which also starts its 3-second
		// lockout.
		if (lightSwitch.state == 2) {
			lightSwitch.setState(1);
			lightSwitch.broadcastState();
		}
	}

	final class SwitchView extends View {
		/**
		 * The state at touch-down; later events either show the flipped image or restore this one.
		 */
		int previousState;
		boolean canToggle = true;
		
		/**
		 * 1 shows the up image and 2 the down image; any other value is stored without changing
		 * the background.
		 */
		private int state;
		private int downBackground;
		private int upBackground;

		public SwitchView(Context context, int upRes, int downRes) {
			super(context);
			downBackground = downRes;
			upBackground = upRes;
			setState(1);
		}

		public final void setState(int newState) {
			this.state = newState;
			switch (this.state) {
			case 1:
				setBackgroundResource(upBackground);
				break;
			case 2:
				setBackgroundResource(downBackground);
				break;
			}
			// A state change, such as one from a status broadcast, ends the 3-second lockout early.
			// onTouchEvent keeps the lockout over the images that it shows.
			canToggle = true;
		}

		@Override
		public final boolean onTouchEvent(MotionEvent event) {
			// Read before any setState call, because setState clears the lockout; this value lets
			// the lockout be put back at the end.
			boolean locked = !canToggle;
			super.onTouchEvent(event);
			switch (event.getAction()) {
			case   MotionEvent.ACTION_DOWN:
				// Touch-down previews the flipped image; nothing is sent yet.
				previousState = this.state;
				setState(previousState == 2 ? 1 : 2);
				break;

			case MotionEvent.ACTION_UP:
			// The toggle is committed on release only when no lockout is active and the flipped
			// image still shows. Otherwise, and on cancel (the pager taking a swipe), the previous
			// image returns.
			case MotionEvent.ACTION_CANCEL: 
				if (canToggle && this.state != previousState
						&& event.getAction() == MotionEvent.ACTION_UP) {
					// For example, a switch in state 1 shows 2 on touch-down, and a release inside
					// it keeps 2 and sends its id. A tap within 3 seconds of the last send shows 2
					// and then drops back to 1.
					setState(previousState == 2 ? 1 : 2);
					broadcastState();
				} else {
					setState(previousState);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Dragging off the view restores the old image, so a release outside it sends
				// nothing.
				RectF bounds = new RectF(0, 0, getWidth(), getHeight());
				if (bounds.contains(event.getX(), event.getY())) {
					setState(previousState == 2 ? 1 : 2);
				} else {
					setState(previousState);
				}
				break;
			}
			if (locked) {
				canToggle = false;
			}
			// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
			// this view.
			return true;
		}

		private void broadcastState() {
			Intent intent = new Intent("com.evrotia.goscreenlock.theme.meteors.switch");
			Bundle extras = new Bundle();
			extras.putInt("switch_state", getId());
			intent.putExtras(extras);
			getContext().sendBroadcast(intent);
			// For the next 3 seconds any touch only previews; the posted runnable lifts the lock.
			canToggle = false;
			// 3秒后允许再次切换
			postDelayed(new Runnable() {
				@Override
				public void run() {
					canToggle = true;
				}
			}, 3000);
		}
	}
	

	final class StatusReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			try {
				if (bundle != null) {
					// Status 1 shows the down image; any other value, including 0 when STATUS is
					// absent, shows the up image.
					int status = bundle.getInt("STATUS");
					if (intent.getAction().equals("meteors_switch_wifi_change")) {
						if (1 == status) {
							wifiSwitch.setState(2);
						} else {
							wifiSwitch.setState(1);
						}
					} else if (intent.getAction().equals(
							"meteors_switch_gprs_change")) {
						if (1 == status) {
							dataSwitch.setState(2);
						} else {
							dataSwitch.setState(1);
						}
					} else if (intent.getAction().equals(
							"meteors_switch_blue_tooth_change")) {
						if (1 == status) {
							bluetoothSwitch.setState(2);
						} else {
							bluetoothSwitch.setState(1);
						}
					} else if (intent.getAction().equals(
							"meteors_switch_ringer_change")) {
						if (1 == status) {
							ringerSwitch.setState(2);
						} else {
							ringerSwitch.setState(1);
						}
					} else if (intent.getAction().equals(
							"meteors_flash_light_change")) {
						if (1 == status) {
							lightSwitch.setState(2);
						} else {
							lightSwitch.setState(1);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}

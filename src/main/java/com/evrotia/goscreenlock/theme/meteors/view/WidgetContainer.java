/*
 * Root layout that builds the lock-screen widgets and passes numbered events down its whole view
 * tree. dispatchEvent visits every child, calls the matching Callbacks method for the event code,
 * then recurses into any child that is a ViewGroup. A TimeReceiver turns time and date broadcasts
 * into refresh calls, and onStart and onStop register and unregister it.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements Callbacks.Lifecycle {
	/**
	 * Loaded once from assets and shared by all instances; ClockView reads it in its constructor,
	 * so it is set before addWidgets runs.
	 */
	public static Typeface font;
	/**
	 * The receiver registers itself in its constructor during field initialisation, before the
	 * constructor body runs. onStop unregisters it and onStart registers a new one.
	 */
	private TimeReceiver timeReceiver = new TimeReceiver();
	private Bundle bundle;
	private Bundle savedState;
	
	public WidgetContainer(Context context) {
		super(context);
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), "fonts/fonts.ttf");
		}
		// Called from the constructor, so an override such as ScreenContainer's runs before the
		// subclass's own fields are initialised.
		addWidgets(context);
	}
	public void addWidgets(Context context) {
		this.addView(new ClockView(context));
		this.addView(new InfoPanel(context));
		this.addView(new Spinner(context));
	}
	@Override
	public final void onShow() {
		dispatchEvent(this, 1);
	}

	@Override
	public final void onHide() {
		dispatchEvent(this, 2);
	}

	@Override
	public final void onStart() {
		if (timeReceiver == null) {
			timeReceiver = new TimeReceiver();
		}
		dispatchEvent(this, 3);
	}

	@Override
	public final void onStop() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
			timeReceiver = null;
		}
		dispatchEvent(this, 4);
	}

	public final void setBundle(Bundle bundle) {
		this.bundle = bundle;
		// Event 6 hands the bundle to each BundleReceiver when it is not null, then falls through
		// to a refresh.
		dispatchEvent(this, 6);
	}

	public final void onTimeTick() {
		dispatchEvent(this, 7);
	}

	private void dispatchEvent(ViewGroup viewGroup, int event) {
		for (int j = 0; j < viewGroup.getChildCount(); ++j) {
			View view = viewGroup.getChildAt(j);
			try {
				// Codes: 1 show, 2 hide or tick, 3 start or reset, 4 stop or release, 6 bundle
				// then refresh, 7 refresh. Under codes 1 to 4, a child implementing Lifecycle gets
				// only the Lifecycle call.
				switch (event) {
				case 1:
					if (view instanceof Callbacks.Lifecycle) {
						((Callbacks.Lifecycle) view).onShow();
					} else if (view instanceof Callbacks.Idle) {
						// 闲置的View不处理
					}
					break;
				case 2:
					if (view instanceof Callbacks.Lifecycle) {
						((Callbacks.Lifecycle) view).onHide();
					} else if (view instanceof Callbacks.Tickable) {
						((Callbacks.Tickable) view).tick();
					}
					break;
				case 3:
					if (view instanceof Callbacks.Lifecycle) {
						((Callbacks.Lifecycle) view).onStart();
					} else if (view instanceof Callbacks.Resettable) {
						((Callbacks.Resettable) view).reset();
					}
					break;
				case 4:
					if (view instanceof Callbacks.Lifecycle) {
						((Callbacks.Lifecycle) view).onStop();
					} else if (view instanceof Callbacks.Releasable) {
						((Callbacks.Releasable) view).release();
					}
					break;
				case 5:
					if (((view instanceof Callbacks.Cacheable)) && (savedState != null)) {
						Bundle cached = savedState;
					}
					// fall through
				case 6:
					if (view instanceof Callbacks.BundleReceiver) {
						Callbacks.BundleReceiver receiver = (Callbacks.BundleReceiver) view;
						if (bundle != null) {
							receiver.receiveBundle(bundle);
						}
					}
					// fall through
				case 7:
					if ((view instanceof Callbacks.Refreshable)) {
						((Callbacks.Refreshable) view).refresh();
					}
					break;
				}
			} catch (Exception e) {
			}
			// An exception from one child's callback is swallowed, so the remaining children and
			// that child's own subtree are still visited.
			if ((view instanceof ViewGroup)) {
				dispatchEvent((ViewGroup) view, event);
			}
		}
	}

	final class TimeReceiver extends BroadcastReceiver {
		public TimeReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			filter.addAction(Intent.ACTION_TIME_TICK);
			// Registers against the container's context. ACTION_TIME_TICK arrives each minute, so
			// refresh runs once a minute and again on a date change.
			getContext().registerReceiver(this, filter);
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			WidgetContainer.this.onTimeTick();
		}
	}
}

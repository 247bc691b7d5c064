/*
 * Shows a spinning image in the top-right corner while a theme preview is active. receiveBundle
 * turns the preview on or off, and tick either re-shows the view or hides it. Clicks move through
 * two states: the first swaps to a second spinning image, and the second launches the preview
 * action through ActivityLauncher.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.util.ActivityLauncher;

public final class Spinner extends View implements View.OnClickListener,
		Callbacks.BundleReceiver, Callbacks.Resettable, Callbacks.Tickable {
	private boolean previewing = false;
	/**
	 * 1 means the next click swaps images and 2 means it launches; startSpinner sets it back to 1.
	 */
	private int state = 1;

	public Spinner(Context context) {
		super(context);
		setOnClickListener(this);
	}

	@Override
	public final void tick() {
		// While previewing, each tick restarts the spinner, which also undoes a first click;
		// otherwise the view is hidden.
		if (previewing) {
			startSpinner();
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	public final void onClick(View v) {
		if (state == 1) {
			state = 2;
			setVisibility(View.VISIBLE);
			clearAnimation();
			setBackgroundResource(R.drawable.mum2);
			// The view turns about its own centre once per second, endlessly.
			RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(1000);
			animation.setRepeatCount(Animation.INFINITE);
			startAnimation(animation);
		} else {
			ActivityLauncher.launch(getContext(), "themepreview", null, null, null);
		}
	}

	private void startSpinner() {
		state = 1;
		setVisibility(View.VISIBLE);
		clearAnimation();
		int margin = MeteorUtils.scaleWidth(80);
		int width = MeteorUtils.scaleWidth(80);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width, Gravity.TOP
				| Gravity.RIGHT);
		// Width and margin are both 80 scaled pixels, so each margin is 40 and the view's centre
		// lies 80 scaled pixels from the top and right edges.
		params.topMargin = margin - width / 2;
		params.rightMargin = params.topMargin;
		setLayoutParams(params);
		setBackgroundResource(R.drawable.mum1);
		RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		startAnimation(animation);
	}

	@Override
	public final void receiveBundle(Bundle bundle) {
		String type = bundle.getString("type");
		int param = bundle.getInt("param");
		if (type.equals("themepreview")) {
			// A zero param only stops the animation; the view stays visible until the next tick
			// hides it.
			if (param != 0) {
				previewing = true;
				startSpinner();
			} else {
				clearAnimation();
				previewing = false;
			}
		}
	}

	@Override
	public final void reset() {
		clearAnimation();
	}
}

/*
 * Draws three rows of values and a slider hint from Config's static fields at fixed scaled
 * offsets, and redraws when refresh is called through Callbacks.Refreshable. onTouchEvent handles
 * the slider: down records the start point and sets the shared touchLocked flag. A move unlocks
 * once the horizontal distance passes half the width, and up or cancel clears the flag. The
 * unlocked field keeps one gesture from unlocking more than once.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.unlocker.UnlockManager;

/**
 * Panel at the bottom of the clock page showing the host's monitor values kept in Config. It is
 * also the unlock slider: a drag across half its width unlocks.
 */
public final class InfoPanel extends View implements Callbacks.Refreshable {
	/** Set while a finger is on the panel, so that SwipeViewPager leaves the gesture alone. */
	public static boolean touchLocked = false;

	private Paint paint = new Paint();
	private float downX;
	/**
	 * Reset on every ACTION_DOWN, so each new gesture can unlock once.
	 */
	private boolean unlocked;

	public InfoPanel(Context context) {
		super(context);
		// The height and the bottom margin pass through MeteorUtils scaling, so they change with
		// the screen the same way the drawn text does.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, MeteorUtils.scaleHeight(250),
				Gravity.BOTTOM);
		// Leaves room for the page indicator below.
		params.bottomMargin = MeteorUtils.scaleHeight(110);
		setLayoutParams(params);
		// The typeface is read once, here; WidgetContainer.font must already be loaded when the
		// panel is built, since a font set later is not picked up.
		paint.setTypeface(WidgetContainer.font);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(MeteorUtils.scaleWidth(34));
		paint.setStrokeWidth(MeteorUtils.scaleHeight(2));
	}

	@Override
	public final void refresh() {
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		int x = MeteorUtils.scaleWidth(60);
		// Rows are one line height apart: text baselines at 1, 2 and 3 lines, the divider at 4,
		// and the hint three quarters of a line below it; if a line scales to 50 pixels, the hint
		// sits at 200 + 150 / 4 = 237.
		int line = MeteorUtils.scaleHeight(50);
		canvas.drawText("Missed calls: " + Config.missedCalls, x, line, paint);
		canvas.drawText("Messages: " + Config.unreadMessages, x, line * 2, paint);
		canvas.drawText("Battery: " + Config.batteryLevel + "% (state " + Config.batteryState + ")",
				x, line * 3, paint);
		canvas.drawLine(x, line * 4, getWidth() - x, line * 4, paint);
		canvas.drawText("slide to unlock >>", x, line * 4 + line * 3 / 4, paint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchLocked = true;
			unlocked = false;
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Either direction counts. Example: on a 720-pixel panel, a drag from 650 to 100 moves
			// 550, past 360, and unlocks; LockScreenTest's move from 300 to 100 covers 200 and
			// does not.
			if (!unlocked && Math.abs(event.getX() - downX) > getWidth() / 2) {
				unlocked = true;
				UnlockManager.unlock(getContext(), null);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchLocked = false;
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}
}

/*
 * Draws a clock whose hands stay fixed while two numbered rings turn beneath them: the outer ring
 * carries minute labels and turns with the current minute, and the inner ring carries hour labels
 * and turns with the hour. refresh, reached directly or through tick, sets a target angle from the
 * clock and marks the view dirty. When Config.animateHands is set, onDraw moves the shown angle
 * toward that target over 600 ms, then paints the optional weekday and date, both rings and both
 * hands. The bitmaps load once in the constructor and are freed by release.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.goscreenlock.theme.meteors.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ClockView extends View implements Callbacks.Refreshable,
		Callbacks.Releasable, Callbacks.Tickable {
	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private LinearInterpolator interpolator = new LinearInterpolator();

	private Paint paint = new Paint();

	/** 动画起始时间. */
	private long startTime;
	/** 分针位置. */
	private float previousAngle;
	/** 分针目的位置. */
	private float targetAngle;
	/** 当前角度. */
	private float angle;
	private Bitmap outerFrame;
	private Bitmap innerFrame;
	/** 分针. */
	private Bitmap minuteHand;
	/** 时针. */
	private Bitmap hourHand;
	/** 时钟中心点. */
	private int[] center = new int[2];
	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();
	/** 时钟转盘矩形 */
	private RectF dialRect = new RectF();

	public ClockView(Context context) {
		super(context);
		paint.setTypeface(WidgetContainer.font);
		paint.setAntiAlias(true);
		// The clock centre is 230 scaled pixels from the left and a third of the way down the
		// usable screen, so Config.screenHeight must be set before construction.
		center[0] = MeteorUtils.scaleWidth(230);
		center[1] = Config.screenHeight / 3;
		outerFrame = MeteorUtils.loadBitmap(context, R.drawable.outer_frame);
		int width = MeteorUtils.scaleHeight(outerFrame.getWidth());
		int height = MeteorUtils.scaleHeight(outerFrame.getHeight());
		// Both sides of each frame bitmap are scaled by the height factor, which keeps its aspect,
		// and the bitmap is placed with its bottom-left corner on the centre; onDraw rotates this
		// one rectangle about the centre to draw each copy.
		outerRect.set(center[0], center[1] - height, center[0] + width,
				center[1]);

		innerFrame = MeteorUtils.loadBitmap(context, R.drawable.inner_frame);
		width = MeteorUtils.scaleHeight(innerFrame.getWidth());
		height = MeteorUtils.scaleHeight(innerFrame.getHeight());
		innerRect.set(center[0], center[1] - height, center[0] + width,
				center[1]);
		hourHand = MeteorUtils.loadBitmap(context, R.drawable.hour);
		minuteHand = MeteorUtils.loadBitmap(context, R.drawable.minute);
		dialRect.set(outerRect);
		width = MeteorUtils.scaleHeight(20);
		dialRect.inset(-width, -width);
		dialRect.offset(-outerRect.width() / 2f, outerRect.height() / 2f);
	}

	@Override
	public final void tick() {
		refresh();
	}

	@Override
	public final void refresh() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Six degrees per minute, so minute 45 gives a target of 270.
		targetAngle = calendar.get(Calendar.MINUTE) * 6;
		// The animation starts from the angle currently shown, so a refresh during an animation
		// continues from where the ring is. From 354 at minute 59 it steps on to 360, not back.
		previousAngle = angle;
		if (previousAngle - targetAngle > 180) {
			previousAngle -= 360;
		}
		startTime = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		paint.setColor(Color.WHITE);
		if (Config.animateHands) {
			// Progress is linear over 600 ms: 300 ms into a move from 84 to 90 the ring shows 87,
			// and invalidate keeps frames coming until the fraction reaches 1.
			float fraction = (System.currentTimeMillis() - startTime) / 600f;
			if (fraction < 1) {
				float interpolation = interpolator.getInterpolation(fraction);
				angle = previousAngle + interpolation * (targetAngle - previousAngle);
				invalidate();
			} else {
				angle = targetAngle;
			}
		} else {
			angle = targetAngle;
		}
		int yOffset;
		if (Config.showDate) {
			float xOffset;
			final Date date = new Date();

			// 周几
			paint.setTextSize(MeteorUtils.scaleWidth(25));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			simpleDateFormat.applyPattern("EEEE");
			String week = simpleDateFormat.format(date);
			// Each text line is centred horizontally on the clock centre by subtracting half its
			// measured width.
			xOffset = center[0]
					- paint.measureText(week) / 2f;
			yOffset = center[1] + MeteorUtils.scaleHeight(60);

			canvas.drawText(week, xOffset, yOffset, paint);
			// 日期
			yOffset += MeteorUtils.scaleHeight(40);
			simpleDateFormat.applyPattern("yyyy-MM-dd");
			// A custom pattern is used only when it is non-empty, not "default" or "Default", and
			// well formed; otherwise the date is yyyy-MM-dd.
			if (Config.dateFormat != null && !Config.dateFormat.equals("")
					&& !Config.dateFormat.equals("default")
					&& !Config.dateFormat.equals("Default")) {
				try {
					simpleDateFormat.applyPattern(Config.dateFormat);
				} catch (IllegalArgumentException e) {
				}
			}
			String dateText = simpleDateFormat.format(date);
			xOffset = center[0]
					- paint.measureText(dateText) / 2f;
			canvas.drawText(dateText, xOffset, yOffset, paint);
		}
		float xOffset;
		for (int i = 0; i < 12; ++i) {
			canvas.save();
			// Label i marks minute i*5 at i*30 degrees, and turning back by the current angle
			// brings the current minute to the top. At minute 15 (angle 90) the label 15 is drawn
			// upright straight above the centre.
			canvas.rotate((i * 30 - angle), center[0], center[1]);
			String str;
			if (i == 0)
				str = String.valueOf(12 * 5);
			else
				str = String.valueOf(i * 5);
			paint.setTextSize(MeteorUtils.scaleWidth(50));
			xOffset = paint.measureText(str);
			yOffset = MeteorUtils.scaleHeight(300);
			canvas.drawText(str, center[0] - xOffset / 2, center[1] - yOffset,
					paint);

			// A frame copy is drawn with every third label, so at 0, 90, 180 and 270 degrees of
			// the ring.
			if (i % 3 == 0) {
				canvas.drawBitmap(outerFrame, null, outerRect, null);
			}
			canvas.restore();
		}

		// 分针
		int xWidth = MeteorUtils.scaleHeight(minuteHand.getWidth());
		int yWidth = MeteorUtils.scaleHeight(minuteHand.getHeight());
		int sideWidth = MeteorUtils.scaleHeight(210);
		// The minute hand is centred horizontally and lifted 210 scaled pixels above the centre,
		// with its bottom edge half its width below that point.
		RectF rectF = new RectF(center[0] - xWidth / 2, center[1] - yWidth
				+ xWidth / 2 - sideWidth, center[0] + xWidth / 2, center[1]
				+ xWidth / 2 - sideWidth);
		canvas.drawBitmap(minuteHand, null, rectF, null);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int minute = calendar.get(Calendar.MINUTE);
		// Each hour turns the inner ring 30 degrees and each minute adds half a degree. At 14:30
		// this gives 15 + 60 = 75, so the top of the ring falls midway between label 2 (at -15)
		// and label 3 (at 15).
		float hourAngle = minute / 60f * 30f
				+ calendar.get(Calendar.HOUR_OF_DAY) % 12 / 12f * 360;
		for (int i = 0; i < 12; ++i) {
			canvas.save();
			canvas.rotate((i * 30 - hourAngle), center[0], center[1]);
			String str;
			if (i == 0)
				str = String.valueOf(12);
			else
				str = String.valueOf(i);
			paint.setTextSize(MeteorUtils.scaleWidth(30));
			xOffset = paint.measureText(str);
			yOffset = MeteorUtils.scaleHeight(130);
			canvas.drawText(str, center[0] - xOffset / 2, center[1] - yOffset,
					paint);

			// 方块
			if (i % 3 == 0) {
				canvas.drawBitmap(innerFrame, null, innerRect, null);
			}
			canvas.restore();
		}

		// 时针
		xWidth = MeteorUtils.scaleHeight(hourHand.getWidth());
		yWidth = MeteorUtils.scaleHeight(hourHand.getHeight());
		// Unlike the minute hand, the hour hand is not lifted: its bottom edge sits half its width
		// below the centre.
		rectF.set(center[0] - xWidth / 2, center[1] - yWidth + xWidth / 2,
				center[0] + xWidth / 2, center[1] + xWidth / 2);
		canvas.drawBitmap(hourHand, null, rectF, null);

	}

	@Override
	public final void release() {
		// onDraw draws all four of these bitmaps, so the view must not be drawn again after this.
		MeteorUtils.recycleBitmap(hourHand);
		MeteorUtils.recycleBitmap(minuteHand);
		MeteorUtils.recycleBitmap(innerFrame);
		MeteorUtils.recycleBitmap(outerFrame);
	}
}

/*
 * A Scroller that ignores any duration it is asked for and always animates over 200 milliseconds
 * with the given interpolator. Both startScroll overloads pass this fixed value to the superclass.
 */
package com.evrotia.goscreenlock.theme.meteors.guide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {

	/**
	 * In milliseconds, like every Scroller duration.
	 */
	private int duration = 200;

	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration){
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy){
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}

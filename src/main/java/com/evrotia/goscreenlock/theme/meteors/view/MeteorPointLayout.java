/*
 * Builds a small bottom-centred frame holding two square dot views pinned to its left and right
 * edges, sized to the screen through MeteorUtils. Callers can swap which dot sits on which side;
 * the two LayoutParams objects are created once and handed between the dots rather than rebuilt.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.R;

/**
 * 
 *         <br>类描述:包含左右两个点的层，可交换两点的位置
 */
public final class MeteorPointLayout extends FrameLayout {
	
	private View leftPoint;
	private View rightPoint;
	/**
	 * Each dot holds one of these; a swap exchanges the objects instead of changing either one's
	 * gravity.
	 */
	private LayoutParams leftParams;
	private LayoutParams rightParams;
	
	public MeteorPointLayout(Context context) {
		super(context);
		int layoutWidth = MeteorUtils.scaleWidth(60);
		int layoutHeight = MeteorUtils.scaleHeight(100);
		// On the 720 by 1280 reference screen this is 60 by 100 pixels.
		setLayoutParams(new LayoutParams(layoutWidth, layoutHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		leftPoint = new View(context);
		leftPoint.setBackgroundResource(R.drawable.point1);
		addView(leftPoint);
		
		rightPoint = new View(context);
		rightPoint.setBackgroundResource(R.drawable.point2);
		addView(rightPoint);
		
		int pointSize = MeteorUtils.scaleWidth(15);
		leftParams = new LayoutParams(pointSize, pointSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		rightParams = new LayoutParams(pointSize, pointSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		leftPoint.setLayoutParams(leftParams);
		rightPoint.setLayoutParams(rightParams);
	}

	/**
	 * Any value other than 1, such as 0 or a negative number, restores the original sides.
	 */
	public void setPointsPosition(int position) {
		switch (position) {
			// 值为1时交换左右两点
			case 1:
				leftPoint.setLayoutParams(rightParams);
				rightPoint.setLayoutParams(leftParams);
				break;
				
			default:
				leftPoint.setLayoutParams(leftParams);
				rightPoint.setLayoutParams(rightParams);
				break;
				
		}
	}
}

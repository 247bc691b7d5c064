/*
 * A WidgetContainer that fills itself with a tools panel and a row of switches below it, in place
 * of the clock layout; the base constructor calls addWidgets.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class ScreenContainer extends WidgetContainer {

	public ScreenContainer(Context context) {
		super(context);
	}
	@Override
	public final void addWidgets(Context context) {
		FrameLayout.LayoutParams layoutParams;
		addView(new ToolsPanel(context, this));
		SwitchPanel panel = new SwitchPanel(context);
		// The switch row matches the tools grid width, is 70 scaled pixels tall and is centred
		// horizontally.
		layoutParams = new FrameLayout.LayoutParams(ToolsPanel.getGridWidth(),
				MeteorUtils.scaleHeight(70), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The switch row sits 30 scaled pixels below the bottom of the tools panel.
		layoutParams.topMargin = ToolsPanel.getTopMargin() + ToolsPanel.getPanelHeight() + MeteorUtils.scaleHeight(30);
		panel.setLayoutParams(layoutParams);
		addView(panel);

	}
}

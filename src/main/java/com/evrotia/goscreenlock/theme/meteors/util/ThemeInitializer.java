/*
 * Sets three static flags owned by other classes back to false, without using the context.
 * LockScreenTest sets all three, closes one lock screen and expects the next to see them false.
 */
package com.evrotia.goscreenlock.theme.meteors.util;

import android.content.Context;

import com.evrotia.goscreenlock.theme.meteors.appselector.SelectedAppAdapter;
import com.evrotia.goscreenlock.theme.meteors.view.InfoPanel;
import com.evrotia.goscreenlock.theme.meteors.view.ToolsPanel;

/**
 * Clears the process-wide interaction flags that an earlier lock screen may have left set.
 */
public final class ThemeInitializer {
	public static void initialize(Context context) {
		ToolsPanel.expanded = false;
		InfoPanel.touchLocked = false;
		SelectedAppAdapter.limitReached = false;
	}
}

/*
 * Has a single step: it nulls the typeface that WidgetContainer keeps in a static field shared by
 * every view that reads it.
 */
package com.evrotia.goscreenlock.theme.meteors;

import com.evrotia.goscreenlock.theme.meteors.view.WidgetContainer;

/**
 * Holds the theme's shared typeface between lock screens.
 */
public final class ThemeSetProvider {
	/** The next lock screen loads the font again from its own context. */
	public static void release() {
		WidgetContainer.font = null;
	}
}

/*
 * A single shared instance resets MeteorUtils' two static scale factors to 0. LockScreenTest then
 * expects a width scale of 1.5 on a 540 dp screen after a 360 dp one.
 */
package com.evrotia.goscreenlock.theme.meteors.util;

import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;

/**
 * Drops what one lock screen cached for its screen, so the next one works out its own.
 */
public final class ThemeManager {
	private static final ThemeManager instance = new ThemeManager();

	public static ThemeManager getInstance() {
		return instance;
	}

	public void release() {
		MeteorUtils.widthScale = 0.0f;
		MeteorUtils.heightScale = 0.0f;
	}
}

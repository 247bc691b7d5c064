/*
 * Each constant wraps an app category, and getIntent builds a new main-selector intent on every
 * call, so a caller such as unlock can add flags without affecting later calls.
 */
package com.evrotia.goscreenlock.theme.meteors.unlocker;

import android.content.Intent;

/**
 * Apps that can be opened on unlock, each found through its app category.
 */
public enum UnlockTarget {
	GALLERY(Intent.CATEGORY_APP_GALLERY),
	MUSIC(Intent.CATEGORY_APP_MUSIC);

	private final String category;

	UnlockTarget(String category) {
		this.category = category;
	}

	public Intent getIntent() {
		return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category);
	}
}

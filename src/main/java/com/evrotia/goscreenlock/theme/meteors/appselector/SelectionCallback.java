/*
 * A no-argument callback for when the selection changes.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

public interface SelectionCallback {
	void onSelectionChanged();
}

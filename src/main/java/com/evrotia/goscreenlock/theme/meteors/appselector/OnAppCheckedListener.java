/*
 * Receives the new checked state of an app whenever its tile is clicked.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

public interface OnAppCheckedListener {
    void onAppChecked(AppInfo appInfo, boolean selected);
}

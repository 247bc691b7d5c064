/*
 * The status action for switch n is statusActions[n - 1], so inserting or reordering entries
 * changes which switch each broadcast names, both here and in SwitcherService.
 */
package com.evrotia.goscreenlock.theme.meteors.switcher;

/**
 * Status actions, in switch_state order: 1 wifi, 2 bluetooth, 3 ringer, 4 mobile data, 5 flashlight.
 * Each carries an int STATUS, 1 for on.
 */
public final class SwitchBroadcasts {
	public static final String[] statusActions = { "meteors_switch_wifi_change",
			"meteors_switch_blue_tooth_change", "meteors_switch_ringer_change",
			"meteors_switch_gprs_change", "meteors_flash_light_change" };
}

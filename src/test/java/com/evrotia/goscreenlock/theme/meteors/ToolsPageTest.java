/*
 * Exercises the tools page (ToolsPanel) and its app picker (AppPickerDialog) through Host, with
 * apps faked in Robolectric's PackageManager shadow. Grid taps must start the matching intent and
 * finish the activity. The add button opens the picker, which fills its grid from a loading
 * thread, marks the apps already shown, caps the number of checks and stores the choice on OK. The
 * provider behind AppsContract holds six rows before anything is added, and package-removal
 * broadcasts must delete rows only for real removals. ToolsPanel.expanded is static state that is
 * true while the picker is open and false after OK, cancel or pause.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.evrotia.goscreenlock.theme.meteors.appselector.AppIconView;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppPickerDialog;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppsContract;
import com.evrotia.goscreenlock.theme.meteors.view.ToolsPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolsPageTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Registers a fake launchable app: an activity packageName.Main labelled label, with a
	 * MAIN/LAUNCHER filter, which is the kind of activity the picker lists.
	 */
	private static void install(String packageName, String label) {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(packageManager).addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(packageManager).addIntentFilterForActivity(main, filter);
	}

	private View toolsPage() {
		return Host.find(host.root, ToolsPanel.class).get(0);
	}

	/**
	 * Finds the text with that label and clicks the first child of its parent, which is the view
	 * the tap is aimed at.
	 */
	private void tap(String label) {
		((ViewGroup) Host.label(toolsPage(), label).getParent()).getChildAt(0).performClick();
	}

	/**
	 * The add button is recognised as a view of exact class View that has a click listener; every
	 * such view on the tools page is clicked, and the first AppPickerDialog under root is
	 * returned.
	 */
	private AppPickerDialog pressAdd() {
		for (View view : Host.find(toolsPage(), View.class)) {
			if (view.getClass() == View.class && view.hasOnClickListeners()) {
				view.performClick();
			}
		}
		return Host.find(host.root, AppPickerDialog.class).get(0);
	}

	/** Opens the picker with the add button and waits until it has listed count apps. */
	private AppPickerDialog openPicker(int count) throws InterruptedException {
		AppPickerDialog picker = pressAdd();
		GridView grid = Host.find(picker, GridView.class).get(0);
		// Polls in 50 ms steps for at most 200 rounds and runs 16 frames each round, so work the
		// loader posts to the UI thread gets a turn. The 500 frames after the loop let the grid
		// settle, and the exact check then fails on too many apps as well as too few.
		for (int wait = 0; wait < 200 && grid.getCount() < count; wait++) {
			Thread.sleep(50);
			host.frames(16);
		}
		host.frames(500);
		assertEquals(count, grid.getCount());
		return picker;
	}

	private static AppIconView choice(AppPickerDialog picker, String label) {
		return (AppIconView) Host.label(picker, label).getParent();
	}

	private static boolean checked(AppIconView choice) {
		// A choice counts as checked when the second child of its first child is visible.
		return ((ViewGroup) choice.getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void gridTapsOpenEachBuiltInAndUnlock() {
		host = new Host(new Bundle());
		// With nothing picked, the six built-in tools follow the "TOOLS:" heading in this order.
		assertEquals(List.of("TOOLS:", "Call", "Sms", "Camera", "Music", "Gallery", "Settings"),
				Host.labels(toolsPage()));

		tap("Call");
		// The first tap already finishes the activity; each tap's started intent is then taken
		// with nextStarted, so the taps are checked in order.
		assertTrue(host.activity.isFinishing());
		assertEquals(Intent.ACTION_DIAL, host.nextStarted().getAction());
		tap("Sms");
		// Sms, Music and Gallery are launched through a selector carrying an app category rather
		// than a fixed action.
		assertTrue(host.nextStarted().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
		tap("Camera");
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, host.nextStarted().getAction());
		tap("Music");
		assertTrue(host.nextStarted().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
		tap("Gallery");
		Intent gallery = host.nextStarted();
		assertTrue(gallery.getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
		assertTrue((gallery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tap("Settings");
		assertEquals(Settings.ACTION_SETTINGS, host.nextStarted().getAction());
	}

	@Test
	public void pickerOffersLauncherAppsAndOkStoresTheChoice() throws Exception {
		install("com.example.notes", "Notes");
		install("com.example.old", "Old");
		// Disabling Old's main activity must keep it out of the picker, while Notes stays
		// launchable.
		RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.example.old", "com.example.old.Main"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		host = new Host(new Bundle());
		// Seven entries are expected: the six built-ins plus Notes, with Old and the app's own
		// activity left out.
		AppPickerDialog picker = openPicker(7);

		List<String> offered = Host.labels(picker);
		assertTrue(offered.toString(), offered.containsAll(List.of("Call", "Settings", "Notes")));
		assertFalse("own and disabled activities are left out",
				offered.contains("Old") || offered.contains(RuntimeEnvironment.getApplication().getString(R.string.app_name)));
		// Apps already on the tools page start checked, while new ones start unchecked.
		assertTrue(checked(choice(picker, "Gallery")));
		assertFalse(checked(choice(picker, "Notes")));
		assertTrue(ToolsPanel.expanded);

		// Sms is unchecked and Notes checked; the button with id 102 then acts as OK, which closes
		// the picker and rewrites the page with Sms gone and Notes appended last.
		choice(picker, "Sms").performClick();
		choice(picker, "Notes").performClick();
		picker.findViewById(102).performClick();

		assertEquals(View.GONE, picker.getVisibility());
		assertFalse(ToolsPanel.expanded);
		assertEquals(List.of("TOOLS:", "Call", "Camera", "Music", "Gallery", "Settings", "Notes"),
				Host.labels(toolsPage()));
		// A picked app starts its own main component directly and finishes the activity, like the
		// built-ins.
		tap("Notes");
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
				host.nextStarted().getComponent());
		assertTrue(host.activity.isFinishing());
	}

	/**
	 * The six built-ins start checked, so checking a, b and c reaches nine and d would be the
	 * tenth, which must be refused with the at_most tip. Unchecking a frees a slot for d, and
	 * after OK nine apps stand below the heading.
	 */
	@Test
	public void tenthCheckIsRefusedWithTip() throws Exception {
		for (String name : new String[] { "a", "b", "c", "d" }) {
			install("com.example." + name, "App " + name);
		}
		host = new Host(new Bundle());
		AppPickerDialog picker = openPicker(10);
		for (String name : new String[] { "a", "b", "c" }) {
			choice(picker, "App " + name).performClick();
		}
		assertFalse(picker.tipView.isShown());

		choice(picker, "App d").performClick();

		assertFalse(checked(choice(picker, "App d")));
		assertTrue(picker.tipView.isShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.at_most), picker.tipView.getText());
		choice(picker, "App a").performClick();
		assertFalse("a checked app can still be unchecked", checked(choice(picker, "App a")));
		choice(picker, "App d").performClick();
		assertTrue(checked(choice(picker, "App d")));
		picker.findViewById(102).performClick();
		List<String> shown = Host.labels(toolsPage());
		// One is subtracted for the "TOOLS:" heading.
		assertEquals(9, shown.size() - 1);
		assertTrue(shown.toString(), shown.contains("App d") && !shown.contains("App a"));
	}

	@Test
	public void pickerListChangesOnlyOnTheUiThread() throws Exception {
		// The 100 extra apps make loading take a while, so the list is still filling when it is
		// first read.
		for (int i = 0; i < 100; i++) {
			install("com.example.app" + i, "App " + i);
		}
		host = new Host(new Bundle());
		Adapter shown = Host.find(pressAdd(), GridView.class).get(0).getAdapter();
		int count = shown.getCount();
		// No frames run during this sleep, so a count that changed would mean the loading thread
		// altered the adapter itself; openPicker then runs frames until all 106 apps (six
		// built-ins plus 100) are listed.
		Thread.sleep(500);
		assertEquals("no change while the loading thread runs alone", count, shown.getCount());
		openPicker(106);
	}

	@Test
	public void cancelOrPauseClosesPickerWhichHoldsThePager() throws Exception {
		host = new Host(new Bundle());
		ViewPager pager = Host.find(host.root, ViewPager.class).get(0);
		pager.setCurrentItem(1);
		AppPickerDialog picker = openPicker(6);
		// A drag across the root while the picker is open must leave the pager on page 1.
		host.drag(host.root, 100, 650, 300);
		assertEquals("no swipes while the picker is open", 1, pager.getCurrentItem());
		// Call is unchecked and then the button with id 101 is pressed; Call staying on the page
		// shows that this button drops the change.
		choice(picker, "Call").performClick();
		picker.findViewById(101).performClick();
		assertEquals(View.GONE, picker.getVisibility());
		assertFalse(ToolsPanel.expanded);
		assertTrue("cancel stores nothing", Host.labels(toolsPage()).contains("Call"));

		// Pausing the root must close a reopened picker and clear expanded; the check uses the
		// reference from the first opening.
		openPicker(6);
		host.root.onPause();
		assertEquals(View.GONE, picker.getVisibility());
		assertFalse(ToolsPanel.expanded);
	}

	@Test
	public void providerAnswersListAndRowUrisAndRefusesOthers() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(AppsContract.APPNAME, "Notes");
		values.put(AppsContract.PKGNAME, "com.example.notes");
		values.put(AppsContract.MAINCLASS, "com.example.notes.Main");
		Uri row = resolver.insert(AppsContract.contentUri, values);

		Cursor cursor = resolver.query(row, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Notes", cursor.getString(cursor.getColumnIndex(AppsContract.APPNAME)));
		cursor.close();
		// Six rows are present before the insert, so the list URI counts seven after it, and once
		// the new row is deleted a delete-all removes six.
		assertEquals(7, resolver.query(AppsContract.contentUri, null, null, null, null).getCount());
		assertEquals("vnd.android.cursor.dir/vnd.theme.app", resolver.getType(AppsContract.contentUri));
		assertEquals("vnd.android.cursor.item/vnd.theme.app", resolver.getType(row));
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(6, resolver.delete(AppsContract.contentUri, null, null));
		try {
			// A path one segment deeper than a row URI, and an insert on a row URI, must both be
			// rejected with IllegalArgumentException.
			resolver.query(ContentUris.withAppendedId(row, 1), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(row, values);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Host is built only so that close in @After has one to release.
		host = new Host(new Bundle());
	}

	@Test
	public void removedPackageLosesItsRowsOnly() throws Exception {
		install("com.example.notes", "Notes");
		ContentValues values = new ContentValues();
		values.put(AppsContract.APPNAME, "Notes");
		values.put(AppsContract.PKGNAME, "com.example.notes");
		values.put(AppsContract.MAINCLASS, "com.example.notes.Main");
		values.put(AppsContract.ICON, new byte[0]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AppsContract.contentUri, values);

		Intent update = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"));
		// EXTRA_REPLACING marks the removal as part of an update, which must keep the Notes row,
		// so seven rows remain.
		Host.deliver(update.putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals("an update keeps the row", 7, RuntimeEnvironment.getApplication().getContentResolver()
				.query(AppsContract.contentUri, null, null, null, null).getCount());
		// Only the real removal of Notes may drop a row; removing com.android.camera must not take
		// away the built-in Camera entry, so six rows and the default page remain.
		for (String removed : new String[] { "com.example.notes", "com.android.camera" }) {
			Host.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + removed)));
		}
		host = new Host(new Bundle());
		assertEquals(List.of("TOOLS:", "Call", "Sms", "Camera", "Music", "Gallery", "Settings"),
				Host.labels(toolsPage()));
		assertEquals(6, RuntimeEnvironment.getApplication().getContentResolver()
				.query(AppsContract.contentUri, null, null, null, null).getCount());
	}
}

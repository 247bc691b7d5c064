/*
 * Builds the three-column grid of launch choices for the picker: six built-in entries first, then
 * every launcher activity that is neither hidden nor blocked. The constructor starts a worker
 * thread that reads the saved rows from the apps provider, fills allApps, and marks entries
 * matching a saved package and activity. Each time the list grows, the worker posts a copy to a
 * main-looper Handler, which refills shownApps (the list the adapter holds) and notifies the
 * adapter. refresh() later re-reads the saved rows and re-marks shownApps, and getSelectedApps
 * reads the adapter's ordered selection.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.util.ActivityLauncher;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppGridView extends GridView implements AdapterView.OnItemClickListener,Runnable {

	private Context context;
	private SelectedAppAdapter adapter;
	/**
	 * Written only by the worker thread in run(); the UI side only ever sees copies of it.
	 */
	private ArrayList allApps;
	/**
	 * The same list object the adapter was given, so it must be changed in place (clear/addAll)
	 * and never reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList shownApps;
	private Handler handler;
	/**
	 * While true, the worker still builds allApps but posts nothing to the UI.
	 */
	private boolean paused = false;
	
	public AppGridView(Context context, AppPickerDialog picker) {
		super(context);
		this.context = context;

		setNumColumns(3);
		setSelector(android.R.color.transparent);
			
		setHorizontalSpacing(10);
		setVerticalSpacing(10);		
		setVerticalScrollBarEnabled(false);
		setFocusable(true);
		// Loads the app info into allApps in a background thread; the UI thread shows copies of it
		// in shownApps, and the adapter takes care of updating the display
		allApps = new ArrayList();
		shownApps = new ArrayList();

		// The picker is passed through so the adapter can call showTip when the selection limit is
		// hit.
		adapter = new SelectedAppAdapter(context, shownApps,picker);
		setAdapter(adapter);
		this.paused = false;
		// Loading starts at once, so the grid is empty until the first post reaches the UI thread.
		new Thread(this).start();
	}
	
	public final void onItemClick(AdapterView parent, View v, int index, long id) {
		// Toggles the tapped cell; the adapter writes the new state into that entry's selected
		// flag.
		adapter.updateSelection(v, index);
	}

	public final void run() {
		
		// Packages already turned into an entry, used below to skip repeats.
		List seenPackages = new ArrayList();
		List pkgList = new ArrayList();
		List mainClassList = new ArrayList();
				
		ContentResolver cr = getContext().getContentResolver();
		// If the query fails, both lists stay empty and nothing is pre-selected.
		try {
			Cursor cursor = cr.query(AppsContract.contentUri, 
					null, null, null, null);
			while(cursor.moveToNext()){
				pkgList.add(cursor.getString(cursor.getColumnIndex(AppsContract.PKGNAME)));
				mainClassList.add(cursor.getString(cursor.getColumnIndex(AppsContract.MAINCLASS)));				
			}
			cursor.close();
		} catch (Exception e) {			
		}
				
		try {	
			// One slot per saved row, in row order; a matched entry goes into its row's slot, so
			// the array keeps the saved order. Example: rows [(sms, default_sms), (com.x,
			// com.x.Main)] put Sms in slot 0 and com.x in slot 1.
			AppInfo[] selectedApps = new AppInfo[mainClassList.size()];
						
			AppInfo call = new AppInfo();
			call.label = "Call";
			call.packageName = "call"; 
			call.activityName = "default_call";
			call.icon = MeteorUtils.loadBitmap(context, R.drawable.phone);	
			allApps.add(call);

			AppInfo sms = new AppInfo();
			sms.label = "Sms";
			sms.packageName = "sms"; 
			sms.activityName = "default_sms";
			sms.icon = MeteorUtils.loadBitmap(context, R.drawable.sms);
			allApps.add(sms);

			AppInfo camera = new AppInfo();
			camera.label = "Camera";
			camera.packageName = "camera"; 
			camera.activityName = "default_camera";
			camera.icon = MeteorUtils.loadBitmap(context, R.drawable.camera);
			allApps.add(camera);

			AppInfo music = new AppInfo();
			music.label = "Music";
			music.packageName = "music";
			music.activityName = "default_music";
			music.icon = MeteorUtils.loadBitmap(context, R.drawable.music);
			allApps.add(music);
			
			AppInfo gallery = new AppInfo();
			gallery.label = "Gallery";
			gallery.packageName = "gallery";
			gallery.activityName = "default_gallery";
			gallery.icon = MeteorUtils.loadBitmap(context, R.drawable.gallery);
			allApps.add(gallery);
			
			AppInfo set = new AppInfo();
			set.label = "Settings";
			set.packageName = "settings";
			set.activityName = "default_settings";
			set.icon = MeteorUtils.loadBitmap(context, R.drawable.settings);
			allApps.add(set);
			
			// Built-ins match when their package is saved and their activity name appears; the
			// slot is the first row holding that activity name.
			for ( AppInfo ai : (ArrayList<AppInfo>)allApps) {
				if (pkgList.contains(ai.packageName)) {
					if(mainClassList.contains(ai.activityName)){
						int index = mainClassList.indexOf(ai.activityName);
						if ( index >= 0 && index < selectedApps.length) {
							ai.selected = true;
							selectedApps[index] = ai;
						}
					}				
				}
			}
				
			// Bound to the main looper so handleMessage runs on the UI thread; shownApps is
			// therefore only changed there.
			handler = new Handler(context.getMainLooper()){	
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					shownApps.clear();
					shownApps.addAll((List) msg.obj);
					adapter.notifyDataSetChanged();							
				}
			};
			// The built-in entries show even when no installed app is added below.
			if (!paused) {
				// Sends a copy so the worker can keep adding to allApps while the UI holds the
				// posted list.
				handler.sendMessage(handler.obtainMessage(1, new ArrayList(allApps)));
			}
				
			final PackageManager packageManager = this.getContext().getPackageManager();
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);
			if (launcherActivities != null) {
				for (ResolveInfo resolveInfo : launcherActivities) {
					AppInfo ai = new AppInfo();
					ai.packageName = resolveInfo.activityInfo.packageName;
					// An activity is skipped only when its package was already seen and some entry
					// already has the same activity name.
					if(seenPackages.contains(ai.packageName) &&
							containsActivity(allApps,resolveInfo.activityInfo.name)){
						continue;
					}
					Drawable drawable = resolveInfo.loadIcon(packageManager);
					// Drawables with no intrinsic size report -1, and createBitmap rejects sizes
					// below 1, so each side is clamped to at least one pixel.
					ai.icon = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
							Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
					drawable.setBounds(0, 0, ai.icon.getWidth(), ai.icon.getHeight());
					drawable.draw(new Canvas(ai.icon));
					CharSequence title = resolveInfo.loadLabel(packageManager);
					if (title == null) {
						ai.label = "  ";
					} else {
						ai.label = title.toString();
					}
					// The package is recorded before the hidden and blocked checks, so a hidden
					// activity still counts as seen.
					seenPackages.add(ai.packageName);
					if (ActivityLauncher.isHidden(context, ai.packageName, resolveInfo.activityInfo.name)) {
						continue;
					}
					if(ActivityLauncher.isBlocked(context, ai.packageName, resolveInfo.activityInfo.name)){
						continue;
					}					
					allApps.add(ai);
					// Set after the add but before the next containsActivity check or post reads
					// it.
					ai.activityName = resolveInfo.activityInfo.name;
					if (pkgList.contains(ai.packageName)){
						if(mainClassList.contains(ai.activityName)){
							// Selected only when the package and the activity first occur at the
							// same row index. Example: both first seen at row 2 gives slot 2;
							// package at row 0 and activity at row 1 gives no selection.
							int index1 = pkgList.indexOf(ai.packageName);
							int index2 = mainClassList.indexOf(ai.activityName);
							if(index1==index2){
								ai.selected = true;
								selectedApps[index1] = ai;
							}
						}
					}
					if (!paused) {						
						handler.sendMessage(handler.obtainMessage(1, new ArrayList(allApps)));
					}
				}
				// Runs once, after every launcher activity has been processed; any exception above
				// skips it, leaving only what was already posted.
				adapter.setSelectedApps(selectedApps);
			}			
		} catch (Exception e) {
		}						
	}

	public void refresh() {
		// Nothing has reached the UI yet, so there is nothing to re-mark.
		if (shownApps.size() == 0) {
			return;
		}
		List pkgList = new ArrayList();
		List mainClassList = new ArrayList();		
		ContentResolver cr = getContext().getContentResolver();
		try {
			Cursor cursor = cr.query(AppsContract.contentUri, 
					null, null, null, null);
			while(cursor.moveToNext()){
				pkgList.add(cursor.getString(cursor.getColumnIndex(AppsContract.PKGNAME)));
				mainClassList.add(cursor.getString(cursor.getColumnIndex(AppsContract.MAINCLASS)));				
			}
			cursor.close();
		} catch (Exception e) {			
		}
						
		// Same slot rule as in run(): the entry goes to the first row holding its activity name,
		// so the adapter gets the saved order back.
		AppInfo[] selectedApps = new AppInfo[mainClassList.size()];
		for (AppInfo ai : (ArrayList<AppInfo>) shownApps) {
			if (pkgList.contains(ai.packageName) &&
					mainClassList.contains(ai.activityName)) {
				int index = mainClassList.indexOf(ai.activityName);
				if (index >= 0 && index < selectedApps.length) {
					ai.selected = true;
					selectedApps[index] = ai;
				}
			} else {
				// Entries missing from the saved rows are cleared, so removals made elsewhere show
				// after refresh.
				ai.selected = false;
			}
		}
		adapter.setSelectedApps(selectedApps);
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Matches by activity name only, across all entries; a null list or name gives false.
	 */
	private static boolean containsActivity(List activityList, String activityName) {
		if (activityList != null && activityName != null) {
			for (Iterator i = activityList.iterator(); i.hasNext();) {
				AppInfo ai = (AppInfo) i.next();
				if (activityName.equals(ai.activityName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public ArrayList getSelectedApps() {
		// The adapter's live list, in selection order, not a copy.
		return adapter.getSelectedItems();
	}

}

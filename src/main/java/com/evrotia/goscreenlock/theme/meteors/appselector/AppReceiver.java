/*
 * Deletes the saved picker rows for a package that has been removed, unless the broadcast marks
 * the removal as part of a replacement.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class AppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An update removes the package only to install it again, so its rows stay.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		// The data string has the form "package:<name>", hence the prefix in the comparison below.
		String uninstallPkg = intent.getDataString();		
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AppsContract.contentUri, 
				null, null, null, null);
		try {
			while(cursor.moveToNext()){
				String pkgName = cursor.getString(cursor.getColumnIndex(AppsContract.PKGNAME));		
				if(uninstallPkg.equals("package:" + pkgName)){
					int id = cursor.getInt(cursor.getColumnIndex(AppsContract.idColumn));						
					// Deletes by the row's tid, one matching row at a time.
					cr.delete(AppsContract.contentUri, 
							AppsContract.idColumn + "=" + id , null);
					cr.notifyChange(AppsContract.contentUri, null);					
				}
			}
			cursor.close();		
		} catch (Exception e) {
		}			
	}
}

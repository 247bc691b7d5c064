/*
 * Content provider for the apps table, answering list URIs (apps) and single-row URIs (apps/#).
 * query, insert and delete each take a writable database from AppsDatabaseHelper, and changes
 * notify observers of the affected URI. The matcher is static and built once when the class loads.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class AppProvider extends ContentProvider {
	private static UriMatcher uriMatcher;
	private AppsDatabaseHelper dbHelper;
	private SQLiteDatabase database;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher
				.addURI(AppsContract.AUTHORITY, AppsContract.APPS, AppsContract.APPS_LIST);
		uriMatcher
				.addURI(AppsContract.AUTHORITY, AppsContract.APPS + "/#", AppsContract.APPS_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// Each call fetches the database from the helper rather than caching it from onCreate.
		database = dbHelper.getWritableDatabase();
		// Resets the table's autoincrement counter, so ids restart from 1 once the picker has
		// emptied the table and inserts again.
		database.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'apps'");
		switch (uriMatcher.match(uri)) {
			case AppsContract.APPS_LIST :
				count = database.delete(AppsContract.APPS, selection, selectionArgs);
				break;
			case AppsContract.APPS_ID :
				// For apps/5, path segment 1 is "5"; any given selection is added with AND.
				String id = uri.getPathSegments().get(1);
				count = database.delete(AppsContract.APPS,						
						AppsContract.idColumn + "=" + id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" 
									: ""), selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI" + uri);
		}	
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType;
		switch (uriMatcher.match(uri)) {
			case AppsContract.APPS_LIST :
				mimeType = "vnd.android.cursor.dir/vnd.theme.app";
				break;
			case AppsContract.APPS_ID :
				mimeType = "vnd.android.cursor.item/vnd.theme.app";
				break;
			default :
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		database = dbHelper.getWritableDatabase();
		long rowId;
		// Only the list URI accepts inserts.
		if (uriMatcher.match(uri) == AppsContract.APPS_LIST) {
			rowId = database.insert(AppsContract.APPS, AppsContract.idColumn, values);
		} else {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// A positive row id means success; the new row's URI, such as apps/5, is notified and
		// returned.
		if (rowId > 0) {
			Uri itemUri = ContentUris.withAppendedId(AppsContract.contentUri, rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}
		throw new IllegalArgumentException("Unknown URI" + uri);
	}

	@Override
	public boolean onCreate() {
		// The database itself is opened on first use, not here.
		dbHelper = new AppsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor;
		database = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
			case AppsContract.APPS_LIST :
				cursor = database.query(AppsContract.APPS, 
							projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case AppsContract.APPS_ID :
				String id = uri.getPathSegments().get(1);		
				cursor = database.query(
						AppsContract.APPS, 
						projection,
						AppsContract.idColumn + "=" + id	
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), 
						selectionArgs, null, null, sortOrder);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Registers the cursor so it is told of later changes notified on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}

/*
 * Creates and versions the SQLite database "apps.db", which holds one table of apps with label,
 * package, main class and an optional icon blob. On creation it seeds six built-in rows whose main
 * class starts with "default_". Each of their icons is a drawable resource loaded through
 * MeteorUtils.loadBitmap and stored as PNG bytes. Upgrading drops the table and rebuilds it, so
 * all rows are replaced by the six defaults.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;

import java.io.ByteArrayOutputStream;

public final class AppsDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public AppsDatabaseHelper(Context context) {
        // Schema version 4; raising this number makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, "apps.db", null, 4);
        
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql =
                "create table apps"
                        + "("
                        + AppsContract.idColumn + " integer primary key autoincrement not null,"
                        + "appname text not null,"
                        + "pkgname text not null,"
                        + "mainclass text not null,"
                        + "icon blob"
                        + ");";
        
        db.execSQL(sql);

        insertApp(db, "Call", "call", "default_call", loadIcon(R.drawable.phone));
        insertApp(db, "Sms", "sms", "default_sms", loadIcon(R.drawable.sms));
        insertApp(db, "Camera", "camera", "default_camera", loadIcon(R.drawable.camera));
        insertApp(db, "Music", "music", "default_music", loadIcon(R.drawable.music));
        insertApp(db, "Gallery", "gallery", "default_gallery", loadIcon(R.drawable.gallery));
        insertApp(db, "Settings", "settings", "default_settings", loadIcon(R.drawable.settings));
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; the stored bytes decode back to
     * the full bitmap.
     */
    private byte[] loadIcon(int resId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bmp = MeteorUtils.loadBitmap(context, resId);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every existing row, including any added later, is discarded here before the defaults are
        // reinserted.
        db.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(db);
    }

    private static void insertApp(SQLiteDatabase db, String appname, String pkgname, String mainClassName, byte[] icon) {
        ContentValues cv = new ContentValues();
        cv.put("appname", appname);
        cv.put("pkgname", pkgname);
        cv.put("mainclass", mainClassName);
        cv.put("icon", icon);

        db.insert("apps", "", cv);
    }
}

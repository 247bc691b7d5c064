/*
 * Shows up to nine chosen apps in a 3×3 grid. The constructor places nine cells with ids 0–8 in
 * row-major order and registers with AppPickerDialog. onSelectionChanged then re-reads the app
 * table from the AppsContract content provider, decodes each row's icon, drops apps whose package
 * is no longer installed, and binds the survivors to cells in id order. Cells with no entry are
 * hidden. Every decoded icon is tracked so that it can be recycled on the next reload or on
 * release. Tapping a cell's icon opens the phone, SMS, camera or settings, unlocks to the gallery
 * or music, or launches the stored app, depending on the label.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppInfo;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppPickerDialog;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppsContract;
import com.evrotia.goscreenlock.theme.meteors.appselector.SelectionCallback;
import com.evrotia.goscreenlock.theme.meteors.unlocker.UnlockManager;
import com.evrotia.goscreenlock.theme.meteors.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.meteors.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public final class AppGridView extends FrameLayout implements SelectionCallback, Callbacks.Releasable
{
    /**
     * Sets both rows and columns; the cells array, the id range 0..GRID_SIZE²-1 and the rebind
     * loop all depend on it.
     */
    private final int GRID_SIZE = 3;
    private int cellWidth;
    private AppIconCell cells[][] = new AppIconCell[GRID_SIZE][GRID_SIZE];
    private Bitmap frameBitmap;
    /**
     * Holds every icon decoded on the last load, including icons of apps that were filtered out,
     * so all of them get recycled.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<AppInfo> entries = new ArrayList<>();
    
    public AppGridView (Context context, int width, int height)
    {
        super(context);

        final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(width, height,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);        
        setLayoutParams(params);
        
        // Registering here is what makes the grid reload when the picker changes the selection;
        // release clears the registration again.
        AppPickerDialog.addListener(this);
        
        // Items
        frameBitmap = MeteorUtils.loadBitmap(context, R.drawable.frame);
        // Each cell is a quarter of the grid width wide; the same value sets the side of the
        // square icon frame in AppIconCell.
        cellWidth = (int) (width * 0.25f);
        int cellHeight = (int) (height * 3.0f);
        int id = 0;
        for (int i=0; i<GRID_SIZE; i++) {
        	for (int j=0; j<GRID_SIZE; j++) {
				cells[i][j] = new AppIconCell(context);
				
				// Centers each cell on its column. With width 600, cellWidth is 150 and columns
				// j=0,1,2 have centers at 100, 300 and 500, giving left margins of 25, 225 and
				// 425.
				int x = (2 * j + 1) * width / (2 * GRID_SIZE) - cellWidth / 2;
				// Applies the same centering to rows, using height and cellHeight.
				int y = (2 * i + 1) * height / (2 * GRID_SIZE) - cellHeight / 2;
				FrameLayout.LayoutParams lp = 
						new FrameLayout.LayoutParams(cellWidth, cellHeight, Gravity.LEFT | Gravity.TOP);
				lp.leftMargin = x;
				lp.topMargin = y;
				
				// Ids must stay 0..8 in this order, because onSelectionChanged looks cells up with
				// findViewById(i) and fills them in that sequence.
				cells[i][j].setId(id++);
				addView(cells[i][j], lp);
			}
		}

        // Load
        onSelectionChanged();
    }
    
    /**
     * Rebuilds the grid from the provider. If the query returns null, the current cells and icons
     * stay as they are.
     */
    @Override
    public final void onSelectionChanged ()
    {
        AppInfo entry = null;
        Cursor c = getContext().getContentResolver().query(AppsContract.contentUri, null, null, null, null);
        if (c != null) {
        	// Old icons are recycled before the new rows are decoded; every cell is rebound below,
        	// and bind skips recycled icons.
        	for (Bitmap bmp : bitmaps) {
				MeteorUtils.recycleBitmap(bmp);
        	}
        	bitmaps.clear();
        	
        	entries.clear();
        	while (c.moveToNext()) { 
                // decodeByteArray returns null for bytes it cannot decode, and bind then shows no
                // foreground icon for that entry.
                byte[] iconByte = c.getBlob(c.getColumnIndex("icon"));
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                entry = new AppInfo();
                entry.order = c.getInt(c.getColumnIndex(AppsContract.idColumn));
                entry.label = c.getString(c.getColumnIndex("appname"));
                entry.packageName = c.getString(c.getColumnIndex("pkgname"));
                entry.activityName = c.getString(c.getColumnIndex("mainclass"));
                entry.icon = iconBitmap;
                
                bitmaps.add(iconBitmap);
                
                // Entries keep cursor order; only apps that pass isVisibleApp reach the grid.
                if (isVisibleApp(entry))
        			entries.add(entry);
            }
        	c.close();
            
            // With 4 visible entries, cells 0–3 get entries 0–3 and cells 4–8 get null, which
            // hides them. Entries past the ninth are never shown.
            for (int i=0; i<(GRID_SIZE * GRID_SIZE); i++) {
            	AppIconCell cell = (AppIconCell) findViewById(i);
            	if (i < entries.size()) {
            		cell.bind(entries.get(i));
				} else {
					cell.bind(null);
				}
			}
        }
    }
    
    /**
     * Activity names starting with "default_" are treated as built-in and always count as visible;
     * any other entry is visible only if PackageManager still knows its package.
     */
    private boolean isVisibleApp(AppInfo appInfo){
    	boolean appExist = true;
    	if(!appInfo.activityName.startsWith("default_")){
	        PackageInfo pInfo = null;
			try {
				pInfo = getContext().getPackageManager().getPackageInfo(appInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (null == pInfo)  appExist = false;
    	}
    	return appExist;
    }
    
    /**
     * Recycles every tracked icon and the shared frame bitmap, then clears all picker listeners,
     * not just this grid.
     */
    @Override
    public final void release ()
    {
    	for (Bitmap bmp : bitmaps) {
			MeteorUtils.recycleBitmap(bmp);
		}
    	
    	MeteorUtils.recycleBitmap(frameBitmap);
        AppPickerDialog.clearListeners();
    }
    
    /**
     * One grid cell: a square, clickable icon frame cellWidth on a side, above a single-line
     * label, stacked in a centered vertical container.
     */
    final class AppIconCell extends FrameLayout implements View.OnClickListener
    {
        private ImageView iconView;
        private TextView labelView;
        private FrameLayout iconFrame;
        private AppInfo entry;
        private LinearLayout container;
        
        public AppIconCell(Context context){
            super(context);

            FrameLayout.LayoutParams params;
            int padding;
            
            // Container
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT, 
                Gravity.CENTER);
            addView(container, params);

            iconFrame = new FrameLayout(context);
            iconFrame.setOnClickListener(this);
            // Only the icon frame listens for clicks; the label and the rest of the cell do not.
            container.addView(iconFrame, cellWidth, cellWidth);
            
            // Icon
            params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT, 
                Gravity.CENTER);
            // The icon is inset by a scaled 30 on every side inside the frame, so the frame bitmap
            // shows around it.
            padding = MeteorUtils.scaleHeight(30);
            params.setMargins(padding, padding, padding, padding);
            iconView = new ImageView(context);
            iconView.setLayoutParams(params);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconFrame.addView(iconView);

            // Label
            labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            // The label size uses the same scaled 30 as the icon inset, in raw pixels.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MeteorUtils.scaleHeight(30));
            labelView.setSingleLine();
            labelView.setGravity(Gravity.CENTER);
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(labelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        
        /**
         * A null entry hides the cell and clears its icon. A "default_" entry draws its icon as
         * the frame background with no foreground image. Any other entry draws the shared frame
         * behind its icon and skips an icon that is null or already recycled. A null label leaves
         * the previous text in place.
         */
        public final void bind(AppInfo entry){
            if (entry == null) {
                setVisibility(View.GONE);
                iconView.setImageBitmap(null);
            } 
            else{
                setVisibility(View.VISIBLE);
                
                this.entry = entry;
                if (this.entry.activityName.startsWith("default_")) {
                	iconView.setImageBitmap(null);
                	iconFrame.setBackgroundDrawable(new BitmapDrawable(this.entry.icon));
				} else {
					iconFrame.setBackgroundDrawable(new BitmapDrawable(frameBitmap));
					if (this.entry.icon != null && !this.entry.icon.isRecycled()) {
						iconView.setImageBitmap(this.entry.icon);
					}
				}
                
                if (this.entry.label != null) {
					labelView.setText(this.entry.label);
				}
            }
        }

        @Override
        protected final void onDraw(Canvas canvas){
        	// Any exception thrown while drawing is swallowed, so the cell simply skips that
        	// frame.
        	try{
        		super.onDraw(canvas);
        	}
        	catch(Exception e){
        	}
        }
        
        /**
         * Dispatch matches the exact label text: Call, Sms and Camera launch by name, Gallery and
         * Music unlock through UnlockManager, and Settings opens the system settings screen. Any
         * other label launches the stored package and activity. A null entry or label does
         * nothing.
         */
        @Override
    	public final void onClick (View v)
    	{
    		if (entry != null) {
    			String label = entry.label;
    			if (label != null) {
    				if (label.equals("Call")) {
    					ActivityLauncher.launchByName(getContext(), "phone");
    				} 
    				else if (label.equals("Sms")) {
    					ActivityLauncher.launchByName(getContext(), "sms");
    				}  
    				else if (label.equals("Camera")) {
    					ActivityLauncher.launchByName(getContext(), "camera");
    				}
    				else if (label.equals("Gallery")) {
    					UnlockManager.unlock(getContext(), UnlockTarget.GALLERY);
    				} 
    				else if (label.equals("Music")) {
    					UnlockManager.unlock(getContext(), UnlockTarget.MUSIC);
    				} 
    				else if (label.equals("Settings")) {
    					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					   	ActivityLauncher.launch(getContext(), null, null, null, intent);
    				}
    				else {
    					ActivityLauncher.launch(getContext(), null, entry.packageName, entry.activityName, null);
    				}
    			}
			}
    	}
    }
}

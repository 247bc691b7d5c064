/*
 * A vertical tile that shows an app icon in a framed square, the app's label below it, and a check
 * mark in the top-right corner that a click toggles. bind copies an AppInfo's icon, label and
 * selected flag into the child views. onClick then writes the toggled state back into that same
 * AppInfo and reports it to the listener. Toggling reads the shared
 * SelectedAppAdapter.limitReached flag, so a click can leave an unselected tile unchanged. bind
 * must run before the first click, because onClick dereferences appInfo.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;

public final class AppIconView extends LinearLayout implements View.OnClickListener {
    private FrameLayout container;
    private ImageView iconView;
    private TextView nameView;
    private ImageView selectedMark;
    
    private OnAppCheckedListener listener;
    private AppInfo appInfo;
    
    public AppIconView(final Context context) {
        super(context);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The tile is 15% of the screen width wide and 20% of it tall. On a 720-pixel-wide screen
        // that is 108 by 144 pixels: the square frame below takes 108 by 108, leaving 36 pixels
        // for the label.
        int width = (int) (dm.widthPixels * 0.15);
        int height = (int) (dm.widthPixels * 0.2);
        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        
        setOrientation(LinearLayout.VERTICAL);
        
        container = new FrameLayout(context);
        addView(container);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        
        container.setBackgroundResource(R.drawable.frame);
        
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The same MeteorUtils.scaleHeight(25) margin goes on all four sides, so the FIT_CENTER
        // icon is shrunk to stay inside the frame drawable.
        int padding = MeteorUtils.scaleHeight(25);
        iconParams.setMargins(padding, padding, padding, padding);
        
        iconView = new ImageView(context);
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ScaleType.FIT_CENTER);
        container.addView(iconView);
        
        // The mark is added after the icon, so the FrameLayout draws it on top of the icon.
        selectedMark = new ImageView(context);
        selectedMark.setBackgroundResource(R.drawable.selected);
        selectedMark.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        selectedMark.setVisibility(View.INVISIBLE);
        container.addView(selectedMark);
        // The whole tile, label included, is the click target, not just the icon.
        setOnClickListener(this);
        
        nameView = new TextView(context);
        nameView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setSingleLine(true);
        // This replaces the CENTER gravity set a few lines above, so the text is centred
        // horizontally only.
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setEllipsize(TruncateAt.END);
        addView(nameView);
    }

    // Flips the selection mark unless selection is locked; returns the new selected state
    public boolean toggleSelected() {
        boolean ret = false;

        // While selection is locked an unselected app stays unselected, and a selected one can
        // still be unselected.
        if(SelectedAppAdapter.limitReached && selectedMark.getVisibility() != View.VISIBLE){
        	ret = false;
        } else {
            if (selectedMark.getVisibility() == View.VISIBLE) {
            	selectedMark.setVisibility(View.INVISIBLE);
            	ret = false;
            } else {
            	selectedMark.setVisibility(View.VISIBLE);
            	ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Keeps a reference to info, which onClick later changes in place.
     */
    public void bind(AppInfo info) {
        appInfo = info;

        Bitmap icon = info.icon;
        // When the icon is null or recycled, the tile keeps whatever icon and background it had
        // from an earlier bind.
        if (icon != null && !icon.isRecycled()) {
        	// The built-in entries seeded by AppsDatabaseHelper have main classes starting with
        	// "default_". Their bitmap replaces the frame as the background and the foreground
        	// image is cleared. Other apps get the frame restored, so a tile last bound to a
        	// default entry loses that background.
        	if(info.activityName.startsWith("default_")){
        		container.setBackgroundDrawable(new BitmapDrawable(icon));
        		iconView.setImageBitmap(null);
        	} else {
        		container.setBackgroundResource(R.drawable.frame);        		
        		iconView.setImageBitmap(icon);
        	}
        }
        nameView.setText(info.label);

        // The mark is always reset from info, so no visibility carries over from an earlier bind.
        if (info.selected) {
        	selectedMark.setVisibility(View.VISIBLE);
        } else {
        	selectedMark.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void onClick(View view) {
        // When the limit is reached and the tile is unselected, toggleSelected returns false. The
        // listener is still called, with false.
        appInfo.selected = toggleSelected();

        if (listener != null) {
            listener.onAppChecked(appInfo, appInfo.selected);
        }
    }

    public void setListener(OnAppCheckedListener listener) {
        this.listener = listener;
    }
}

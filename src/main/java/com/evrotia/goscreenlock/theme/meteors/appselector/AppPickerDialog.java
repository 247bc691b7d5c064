/*
 * A centred overlay that hosts the app grid, OK and cancel buttons, a dashed line drawn across the
 * top, and a short tip shown when the selection limit is hit. OK deletes every row in the apps
 * provider and inserts one row per selected entry. It then hides the overlay and notifies the
 * instance callback and every static listener. Cancel and reset() only hide it and clear
 * ToolsPanel.expanded.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.view.Callbacks;
import com.evrotia.goscreenlock.theme.meteors.view.Config;
import com.evrotia.goscreenlock.theme.meteors.view.MeteorUtils;
import com.evrotia.goscreenlock.theme.meteors.view.ToolsPanel;
import com.evrotia.goscreenlock.theme.meteors.view.WidgetContainer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class AppPickerDialog extends FrameLayout implements View.OnClickListener, Callbacks.Resettable {

	private LayoutInflater inflater;
	private LinearLayout contentLayout;
	private AppGridView grid;
	/**
	 * Static, so shared by every instance and kept until clearListeners is called.
	 */
	private static List listeners = new ArrayList();
	private SelectionCallback callback;
	View cancelButton;
	/**
	 * Used only by onDraw for the dashes.
	 */
	Paint paint = new Paint();
	public TextView tipView;
	
	public AlphaAnimation showAnimation;
	public AlphaAnimation hideAnimation;
	
	public static void addListener(SelectionCallback listener) {
		listeners.add(listener);
	}

	public static void clearListeners() {
		listeners.clear();
	}

	public AppPickerDialog(Context context) {
		super(context);
		paint.setStrokeWidth(MeteorUtils.scaleHeight(2));
		paint.setColor(Color.WHITE);
		paint.setAlpha(180);
		setBackgroundColor(0xee000000);	
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080x1920 display gives an 864x1536 overlay, and the content below gets
		// 756x1440.
		setLayoutParams(new LayoutParams(
				(int)(dm.widthPixels * 0.8f),
				(int)(dm.heightPixels * 0.8f),
				Gravity.CENTER));

		inflater = LayoutInflater.from(context);

		contentLayout = (LinearLayout) inflater.inflate(R.layout.choice_apps_layout, null);
		int w = (int)(dm.widthPixels * 0.7f);
		int h = (int)(dm.heightPixels * 0.75f);	
		contentLayout.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
		addView(contentLayout);

		ViewGroup gridArea = (ViewGroup) contentLayout
				.findViewById(R.id.multi_check_viewgroup);
		// Passing this lets the grid's adapter reach showTip.
		grid = new AppGridView(getContext(), this);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gridArea.addView(grid);

		View ok = contentLayout.findViewById(R.id.finish_btn);
		// Ids are replaced with fixed values so onClick can switch on constants; reset() relies on
		// 101 meaning cancel.
		ok.setId(102);
		ok.setOnClickListener(this);
		cancelButton = contentLayout.findViewById(R.id.cancle_btn);
		cancelButton.setId(101);
		cancelButton.setOnClickListener(this);
		
		TextView title = (TextView)contentLayout.findViewById(R.id.text_setting);		
		title.setTypeface(WidgetContainer.font);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MeteorUtils.scaleHeight(40));
		
		// A FrameLayout skips onDraw by default; without this the dashed line would never be
		// drawn.
		setWillNotDraw(false);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = (int)(800 * Config.scaleY);
		tipView = new TextView(context);
		tipView.setPadding((int)(20 * Config.scaleY), 
				(int)(5 * Config.scaleY), 
				(int)(20 * Config.scaleY),
				(int)(5 * Config.scaleY));
		tipView.setBackgroundColor(Color.GRAY);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tipView.setText(R.string.at_most);
		tipView.setTextColor(Color.WHITE);
		addView(tipView, params);
		// Added now but hidden until showTip.
		tipView.setVisibility(GONE);
		
		showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);
		showAnimation.setRepeatCount(0);
		// Fills after, so the tip stays opaque until the hide animation takes over.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tipView.invalidate();
				AppPickerDialog.this.clearAnimation();
			}
		});
		
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(500);		
		// With this offset the tip fades in over 0–500 ms, holds, and then fades out over
		// 1000–1500 ms.
		hideAnimation.setStartOffset(1000);
		hideAnimation.setFillAfter(true);
		hideAnimation.setRepeatCount(0);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the filled-after animation and setting GONE leaves the tip ready for
				// the next showTip.
				tipView.clearAnimation();
				tipView.setVisibility(GONE);
				tipView.invalidate();
				AppPickerDialog.this.clearAnimation();
			}
		});
	}
	
	public void showTip() {
		if ( tipView != null ) {
			tipView.bringToFront();
			tipView.setVisibility(VISIBLE);
			// Both run at once: the fade-in, then the fade-out after its start offset.
			AnimationSet tipAnimation = new AnimationSet(false);
			tipAnimation.addAnimation(showAnimation);
			tipAnimation.addAnimation(hideAnimation);
			tipView.startAnimation(tipAnimation);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Redraws so the dashed line shows again when the overlay returns.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		// In scaled units, dashes 3 long with gaps of 5 start at x = 40 and stop once x passes
		// width − 40, all at y = 85.
		int lineL = MeteorUtils.scaleHeight(40);
		int lineW = MeteorUtils.scaleHeight(3);
		int linetop = MeteorUtils.scaleHeight(85);
		int lineRight = MeteorUtils.scaleHeight(5);
		for ( int i = lineL; i <= getWidth() - lineL;
			i += lineW + lineRight) {
			Log.d("bin","draw line");
			canvas.drawLine(i, linetop, i + lineW, linetop, paint);	
		}
	}
		
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancel: hides the overlay and saves nothing.
			case 101 :
				this.setVisibility(GONE);
				ToolsPanel.expanded=false;
				break;
			case 102 :
				ArrayList items = grid.getSelectedApps();
				ContentResolver cr = getContext().getContentResolver();
				// Every saved row goes first, so the table then holds exactly the current
				// selection.
				cr.delete(AppsContract.contentUri, null,null);	
				
				// Rows are inserted in selection order; the grid later reads that order back into
				// its slots.
				for (Object item : items) {
					AppInfo ai = (AppInfo) item;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The icon is stored as PNG bytes; PNG is lossless, so the quality value has
					// no effect.
					ai.icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] icon = bos.toByteArray();
					ContentValues cv = new ContentValues();
					cv.put(AppsContract.APPNAME, ai.label);
					cv.put(AppsContract.PKGNAME, ai.packageName);
					cv.put(AppsContract.MAINCLASS, ai.activityName);
					cv.put(AppsContract.ICON, icon);
					
					cr.insert(AppsContract.contentUri, cv);					
				}
				this.setVisibility(GONE);
				// The instance callback runs before the static listeners.
				if (callback != null) {
					callback.onSelectionChanged();
				}															
				for (Object listener : listeners) {
					((SelectionCallback) listener).onSelectionChanged();
				}
				ToolsPanel.expanded=false;
				break;
		}	
	}
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so taps never reach views under the overlay.
		return true;
	}
	public void refresh() {		
		grid.refresh();
	}
	@Override
	public void reset() {
		// Only a visible dialog is closed, through the same path as the cancel button.
		if (getVisibility() == VISIBLE) {
			onClick(cancelButton);
		}
	}

}

/*
 * Builds the guide when the activity is created. Each string of guide_pages becomes a full-page
 * TextView, and the pages reach a ViewPager through ViewPagerAdapter. The pager's private scroller
 * is swapped by reflection before the adapter is set. The launch extra is read last, so the
 * browser is started only after the guide is already the content view.
 */
package com.evrotia.goscreenlock.theme.meteors.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's guide: one text page per entry of R.array.guide_pages. Opened with
 * type_download_launcher 1, it also opens the launcher's download address.
 */
public class ViewPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<View> pages = new ArrayList<View>();
		for (String text : getResources().getStringArray(R.array.guide_pages)) {
			TextView page = new TextView(this);
			page.setText(text);
			page.setTextSize(22);
			page.setTextColor(Color.WHITE);
			page.setBackgroundColor(0xff101833);
			page.setGravity(Gravity.CENTER);
			// Padding is given in raw pixels, not dp, so its size on screen changes with density.
			page.setPadding(48, 48, 48, 48);
			pages.add(page);
		}
		ViewPager pager = new ViewPager(this);
		// The pager keeps its scroller private; replacing it makes every page turn take 200 ms.
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			// The swap comes before setAdapter and before any scroll, so the very first page turn
			// already uses the new scroller; if the field is missing or cannot be set, the
			// exception is printed and the pager keeps its own timing.
			scroller.set(pager, new FixedDurationScroller(this, new DecelerateInterpolator()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pager.setAdapter(new ViewPagerAdapter(pages));
		setContentView(pager);

		// A missing extra reads as 0, so only an intent that carries 1 opens the address;
		// GuideTest checks this with the notification's intent and with the plain launch intent.
		if (getIntent().getIntExtra("type_download_launcher", 0) == 1) {
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.launcher_download_url)));
			startActivity(browser);
		}
	}
}

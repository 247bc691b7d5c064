/*
 * A ViewPager over a fixed array of views that keeps a MeteorPointLayout indicator on the selected
 * page and ignores touches while InfoPanel.touchLocked or ToolsPanel.expanded is set.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

public final class SwipeViewPager extends ViewPager {
	/**
	 * 页面状态变化监听.
	 * 
	 */
	MeteorPointLayout indicator;

	public SwipeViewPager(Context context, MeteorPointLayout indicator) {
		super(context);
		this.indicator = indicator;
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageScrollStateChanged(int state) {

			}

			@Override
			public final void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public final void onPageSelected(int position) {
				// Swipes reach the indicator here; programmatic moves through setCurrentItem also
				// update it directly.
				SwipeViewPager.this.indicator.setPointsPosition(position);
			}
		});
	}

	@Override
	public final void setCurrentItem(int position) {
		super.setCurrentItem(position);
		indicator.setPointsPosition(position);
	}

	public final void setViews(View[] views) {
		setAdapter(new ViewArrayAdapter(views));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Returning false neither consumes nor intercepts the event, so the pager does not scroll
		// and its children still receive touches.
		return (InfoPanel.touchLocked || ToolsPanel.expanded) ? false
				: super.onTouchEvent(event);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return (InfoPanel.touchLocked || ToolsPanel.expanded) ? false
				: super.onInterceptTouchEvent(event);
	}

	/**
	 * 给ViewPager设置数据.
	 * 
	 */
	final class ViewArrayAdapter extends PagerAdapter {
		/**
		 * Each view is added to the pager as its own page and serves as its own key, so
		 * isViewFromObject compares by identity. A view must not already have another parent when
		 * it is added.
		 */
		private View[] views;

		public ViewArrayAdapter(View[] list) {
			views = list;
		}

		@Override
		public final void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views[position]);
		}

		@Override
		public final void finishUpdate(View view) {
		}

		@Override
		public final int getCount() {
			return views.length;
		}

		@Override
		public final Object instantiateItem(View view, int item) {
			((ViewPager) view).addView(views[item]);
			return views[item];
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		 public final void restoreState(Parcelable parcelable, ClassLoader classloader) {
		
		 }

		@Override
         public final Parcelable saveState() {
         	// No page state is saved, so restoreState has nothing to restore.
         	return null;
         	
         }
		@Override
        public final void startUpdate(View view) {
        	
        }
	}
}

/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page's key object is the view
 * itself, so isViewFromObject compares by identity. instantiateItem adds the page at child index 0
 * and destroyItem removes the same view. The state-saving and update hooks do nothing.
 */
package com.evrotia.goscreenlock.theme.meteors.guide;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {

	/**
	 * A raw List; every element must be a View, or the casts in instantiateItem and destroyItem
	 * fail.
	 */
	List pages;
	public ViewPagerAdapter(List pages){
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		// A null list means zero pages.
		if(pages!=null){
			return pages.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(View v, int position) {
		((ViewPager)v).addView((View)pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public void destroyItem(View v, int position, Object obj) {
		((ViewPager)v).removeView((View)pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View v) {
		
	}

}

/*
 * Adapter over the grid's shown list that keeps an ordered selection of at most nine entries. Icon
 * views report changes through onAppChecked. updateSelection toggles the tapped view and stores
 * the result in the entry's selected flag. limitReached is static, so every adapter instance
 * shares it.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class SelectedAppAdapter extends BaseAdapter implements OnAppCheckedListener {
	private ArrayList items;
	private ArrayList selectedItems;
	private Context context;
	AppPickerDialog picker;
	public static Boolean limitReached = false;
	
	public SelectedAppAdapter(Context context, ArrayList apps,AppPickerDialog picker) {
		this.context = context;
		this.picker = picker;
		// Held by reference; AppGridView changes it in place and then calls notifyDataSetChanged.
		this.items = apps;
		selectedItems = new ArrayList();
		
	}

	public final void updateSelection(View v, int index) {
		AppInfo app = (AppInfo) getItem(index);
		// The icon view is found by the "item" tag set in getView.
		AppIconView aiv = (AppIconView) v.findViewWithTag("item");
		app.selected = aiv.toggleSelected();
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int index) {
		return items.get(index);
	}

	public final long getItemId(int index) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		AppIconView aiv;
		AppInfo app = (AppInfo) getItem(position);
		FrameLayout frame;
		if (convertView == null) { // if it's not recycled, initialize some
			// attributes
			frame = new FrameLayout(context);
			frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));
			aiv = new AppIconView(context);
			aiv.setTag("item");
			aiv.setListener(this);
			frame.addView(aiv);
		} else {
			frame = (FrameLayout) convertView;
			aiv = (AppIconView) convertView.findViewWithTag("item");
		}
		
		// Recycled frames are rebound to the entry at this position.
		aiv.bind(app);
		return frame;
	}

	public final void setSelectedApps(AppInfo[] selectedApps) {
		// Re-adding in slot order makes slot order the selection order; null slots are skipped,
		// and slots past the ninth selected entry are dropped by the limit.
		selectedItems.clear();
		for (AppInfo app : selectedApps) {
			if (app != null) {
				onAppChecked(app, true);
			}
		}
	}

	public final void onAppChecked(AppInfo app, boolean checked) {
		// Any size other than nine clears the flag before this change is handled.
		if(selectedItems.size()!=9){
			limitReached = false;
		}
		if (checked) {
			// At nine, a further check is ignored, so the entry is not added.
			if( selectedItems.size() < 9){
		
				selectedItems.add(app);
					
			}	
			
				
		} else {
			if (selectedItems.contains(app)) {
				selectedItems.remove(app);				
				limitReached = false;
				notifyDataSetChanged();
				
			} 
			// An uncheck of an entry not in the selection while nine are held shows the tip.
			if(limitReached){
				picker.showTip();
			}
						
		}
		// Example: adding the ninth entry sets the flag, and removing any entry then clears it.
		if (selectedItems.size()==9){
			limitReached = true;
		}
	}

	public final ArrayList getSelectedItems() {
		return selectedItems;
	}
		
}

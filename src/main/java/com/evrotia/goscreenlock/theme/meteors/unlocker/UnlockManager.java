/*
 * Lets any caller that holds only a Context dismiss the lock screen. unlock first starts the
 * target, if there is one, and only then finishes the Activity the static rootView belongs to.
 * With no rootView set, or one whose context is not an Activity, unlock starts the target and does
 * nothing else.
 */
package com.evrotia.goscreenlock.theme.meteors.unlocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrotia.goscreenlock.theme.meteors.view.RootView;

/**
 * Dismisses the lock screen by finishing the host Activity that the registered RootView lives in.
 */
public final class UnlockManager {
	/** Set by the first RootView, cleared by release. */
	public static RootView rootView;

	/**
	 * Starts the target's app as a new task when there is a target, then unlocks.
	 */
	public static void unlock(Context context, UnlockTarget target) {
		if (target != null) {
			Intent intent = target.getIntent();
			// NEW_TASK lets a non-Activity context start the intent and puts the app in its own
			// task, apart from the lock screen's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (rootView != null && rootView.getContext() instanceof Activity) {
			((Activity) rootView.getContext()).finish();
		}
	}

	public static void release() {
		rootView = null;
	}
}

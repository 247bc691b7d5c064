/*
 * Declares the interfaces a widget view implements so that WidgetContainer's dispatch can route
 * show, hide, start, stop, bundle, tick, reset, release and refresh events to it; Cacheable and
 * Idle declare no methods.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.os.Bundle;

public final class Callbacks {
	/**
	 * 缓存接口.
	 */
	public interface Cacheable {

	}
	/**
	 * 生命周期回调.
	 */
	public interface Lifecycle {
		void onShow();

		void onHide();

		void onStart();

		void onStop();
	}

	/**
	 * 接收Bundle.
	 */
	public interface BundleReceiver {
		void receiveBundle(Bundle bundle);
	}

	/**
	 * 复位回调.
	 */
	public interface Resettable {
		void reset();
	}

	/**
	 * 心跳回调.
	 */
	public interface Tickable {
		void tick();
	}

	/**
	 * 锁屏销毁回调.
	 */
	public interface Releasable {
		void release();
	}

	/**
	 * 重新绘制回调.
	 */
	public interface Refreshable {
		void refresh();
	}

	/**
	 * 闲置标记接口.
	 */
	public interface Idle {
	}
}

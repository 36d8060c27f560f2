/*
 * Base for pages that inflate a layout at construction and run the subclass's doInit afterwards.
 * Setup goes through scheduleInit, either from the constructor when lazilyInit is false or later
 * from initLazy; it hands doInit to TaskScheduler and then sets initialized. The public "Pub"
 * wrappers call their protected hooks only once didInit is true, so a subclass hook never runs on
 * an uninitialized page. Attaching the root view registers the page on the default EventBus, and
 * pageOnDestroyPub unregisters it.
 */
package com.altetec.dialer.callsplash.colorphone.page.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.DragAction;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public abstract class BasePage {
	/**
	 * A weak reference, so the page does not keep the activity alive; get() can return null once
	 * the activity is collected.
	 */
	protected WeakReference<Activity> activityRef;
	private int layoutId;
	protected boolean initializing;
	private boolean initialized;
	private ViewGroup rootView;

	// 可见？
	protected boolean visible = false;

	public BasePage(Activity activity, int layoutId, boolean lazilyInit) {
		activityRef = new WeakReference<>(activity);
		this.layoutId = layoutId;

		LayoutInflater inflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with no parent, so its root layout params take effect only when a
		// container adds the view.
		rootView = (ViewGroup) inflater.inflate(this.layoutId, null);

		if (!lazilyInit) {
			scheduleInit();
		}
	}

	private void scheduleInit() {
		// initializing blocks a second schedule while one is pending, and the attach listener is
		// added inside the same guard.
		if (!initializing) {
			rootView.addOnAttachStateChangeListener(
					new View.OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
							onShown();
						}

						@Override
						public void onViewDetachedFromWindow(View v) {
							onHide();
						}
					});
			initializing = true;
			TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
				@Override
				public void run() {
					doInit();
					initialized = true;
					initializing = false;
				}
			});
		}
	}

	protected void onShown() {
		// The page is registered only if not already registered, because the root view can be
		// attached many times and EventBus rejects duplicate registration.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	protected void onHide() {
	}

	// 外部事件
	public void onEventAsync(DragAction action) {
	}

	protected abstract void doInit();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void pageOnDestroy() {

	}

	protected void pageOnResume() {

	}

	protected void pageOnVisibleResume() {

	}

	protected void pageOnPause() {

	}

	protected void onVisibleChanged(boolean visible) {

	}

	public final void becomeInVisiblePub() {
		visible = false;
		if (didInit())
			onVisibleChanged(visible);
	}

	public final void becomeVisiblePub() {
		visible = true;
		if (didInit())
			onVisibleChanged(visible);
	}

	public final boolean onBackPressedPub() {
		if (didInit())
			return onBackPressed();
		return false;
	}

	/**
	 * Unregistration runs even when init never finished, because onShown can register the page
	 * before doInit completes.
	 */
	public final void pageOnDestroyPub() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		if (didInit())
			pageOnDestroy();
	}

	public final void pageOnResumePub() {
		if (didInit())
			pageOnResume();
	}

	public final void pageOnVisibleResumePub() {
		if (didInit())
			pageOnVisibleResume();
	}

	public final void pageOnPausePub() {
		if (didInit())
			pageOnPause();
	}


	public View getView() {
		return rootView;
	}

	protected boolean onBackPressed() {
		return false;
	}

	public boolean didInit() {
		return initialized;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(Class<T> type, int id) {
		View view = findViewById(id);
		if (view == null)
			return null;
		else
			return (T) view;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Starts setup for a lazily created page; it does nothing if setup has already finished or is
	 * pending.
	 */
	public void initLazy() {
		if (!initialized && !initializing)
			scheduleInit();
	}
}

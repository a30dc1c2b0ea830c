package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.util.bus.BusHelper;

import java.lang.ref.WeakReference;

/**
 * Reacts to a host activity's lifecycle on behalf of the SDK session. Creation starts a session or
 * registers the live alarm listener, resume and pause update the alarm, and destruction pauses and
 * unregisters the alarm and hides the floating view. Resume, pause and destroy do nothing while no
 * session exists. Activity and permission results are reposted on the bus.
 */
public class ActivityLifecycleHandler implements LifecycleCallbacks
{
	/**
	 * Held weakly so the handler does not keep a destroyed activity alive; get may return null.
	 */
	private WeakReference<Activity> activityRef;

	public ActivityLifecycleHandler(Activity activity)
	{
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public void onCreate()
	{
		// With no session it starts one, which registers the alarm listener itself.
		if (AppSdk.getSession() == null)
		{
			AppSdk.startSession(activityRef.get());
			return;
		}
		LiveAlarmHelper.registerAlarmListener(activityRef.get());
	}

	@Override
	public void onResume()
	{
		if (AppSdk.getSession() == null)
		{
			return;
		}
		// A collapsed main view is collapsed again, but only while the floating widget shows.
		if (WidgetFloatingLayout.isVisible() && AppSdk.isFloatingShown() && MainViewController.getCollapsed())
		{
			MainViewController.collapse(false);
		}
		LiveAlarmHelper.resumeAlarmIfLive();
	}

	@Override
	public void onPause()
	{
		if (AppSdk.getSession() == null)
		{
			return;
		}
		// Passes false here, whereas onDestroy passes true before unregistering.
		LiveAlarmHelper.setAlarmPaused(false);
	}

	@Override
	public void onDestroy()
	{
		// Returns early once the activity is gone, because the steps below need it to hide the
		// floating view.
		if (activityRef == null || activityRef.get() == null)
		{
			return;
		}
		if (AppSdk.getSession() == null)
		{
			return;
		}

		LiveAlarmHelper.setAlarmPaused(true);
		LiveAlarmHelper.unregisterAlarmListener();
		if (AppSdk.isFloatingShown())
		{
			AppSdk.setFloatingVisible(activityRef.get(), false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The last argument is null; subscribers receive the raw request code, result code and
		// data.
		BusHelper.post(new ActivityResultEvents.ActivityResultEvent(requestCode, resultCode, data, null));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		BusHelper.post(new ActivityResultEvents.PermissionResultEvent(requestCode, permissions, grantResults));
	}

	@Override
	public void onTrimMemory(int level)
	{
	}

	@Override
	public void onLowMemory()
	{
	}
}

package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Acts as an invisible fragment that mirrors its activity's lifecycle into a LifecycleCallbacks
 * handler. onCreate calls super and then builds an ActivityLifecycleHandler for the host activity
 * and starts it. The other overridden callbacks, except onViewCreated, forward to the handler
 * first and then call super. A callback that arrives before onCreate finds the handler null and
 * only calls super.
 */
public class LifecycleFragment extends Fragment
{
	private LifecycleCallbacks lifecycleCallbacks;

	/**
	 * A public no-argument constructor lets the framework recreate the fragment itself.
	 */
	public LifecycleFragment()
	{
	}

	public static LifecycleFragment newInstance()
	{
		// The arguments are an empty bundle; nothing is read back from them.
		Bundle bundle = new Bundle();

		LifecycleFragment fragment = new LifecycleFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onActivityResult(requestCode, resultCode, data);
		}
		// The handler sees the result before the framework's own handling runs.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler is created only here, from getActivity, so its weak reference points at the
		// activity this fragment is attached to.
		lifecycleCallbacks = new ActivityLifecycleHandler(getActivity());
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onCreate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// An empty GONE view leaves the fragment with no visible footprint.
		View view = new View(getActivity());
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onDestroy()
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onLowMemory();
		}
		super.onLowMemory();
	}

	@Override
	public void onPause()
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume()
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onResume();
		}
		super.onResume();
	}

	@Override
	public void onTrimMemory(int level)
	{
		if (lifecycleCallbacks != null)
		{
			lifecycleCallbacks.onTrimMemory(level);
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}

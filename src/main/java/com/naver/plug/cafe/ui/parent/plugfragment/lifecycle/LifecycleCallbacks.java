package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.content.Intent;

/**
 * Lists the activity lifecycle, result and memory events that LifecycleFragment forwards to a
 * handler such as ActivityLifecycleHandler.
 */
public interface LifecycleCallbacks
{
	void onCreate();
	void onTrimMemory(int level);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onResume();
	void onPause();
	void onDestroy();
	void onLowMemory();
}

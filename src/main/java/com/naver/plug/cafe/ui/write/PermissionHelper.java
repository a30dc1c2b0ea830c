/*
 * Checks, requests and explains Android runtime permissions, in a Fragment form and a Context
 * form. The check methods list the permissions not granted and return an empty list below API 23
 * or for no permissions, so hasPermissions is then true. Requests go through the fragment tagged
 * "plug.sdk.lifecycle" in normal mode, or through RequestActivity when AppSdk reports service
 * window mode. showPermissionRationale picks between a dialog that opens settings and a dialog
 * that asks again.
 */
package com.naver.plug.cafe.ui.write;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionHelper {
	/** 파라미터의 퍼미션이 모두 허용되었는지 확인 */
	public static boolean hasPermissions(Fragment fragment, String... permissions) {
		return getDeniedPermissions(fragment, permissions).size() == 0;
	}

	/** 파라미터 퍼미션중 허용되지 안된 퍼미션들을 반환된다. */
	@TargetApi(Build.VERSION_CODES.M)
	public static List<String> getDeniedPermissions(Fragment fragment, String... permissions) {
		// Below API 23 permissions are granted at install, so nothing is reported as denied.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return Collections.emptyList();
		}

		if (permissions == null || permissions.length == 0) {
			return Collections.emptyList();
		}

		List<String> deniedPermissions = new ArrayList<String>();
		for (String permission : permissions) {
			// The fragment must be attached to an activity when this runs.
			int ret = fragment.getActivity().checkSelfPermission(permission);
			if (ret != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}
		return deniedPermissions;
	}

	/** 해당 프래그먼드에 권한 요청 함수 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void requestPermissions(Fragment fragment, int reqCode, String... permissions) {
		// The result arrives with reqCode in the fragment's onRequestPermissionsResult.
		fragment.requestPermissions(permissions, reqCode);
	}

	/** 권한요청 결과에서 파라미터에 해당하는 모든 퍼미션이 허용되었는지 파악하는 함수 */
	public static boolean allGranted(int[] results) {
		if (results == null) { // results가 null인 경우가 존재
			return true;
		}

		// An empty array also counts as all granted; the first non-granted result returns false.
		for (int result : results) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		return getDeniedPermissions(context, permissions).size() == 0;
	}

	public static List<String> getDeniedPermissions(Context context, List<String> permssions) {
		// A null list throws here; an empty one gives an empty result.
		return getDeniedPermissions(context, permssions.toArray(new String[permssions.size()]));
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void requestPermissions(Context context, int reqCode, String... permissions) {
		// Outside service window mode the context must be an Activity; without the tagged fragment
		// no request is made.
		if (!AppSdk.isServiceWindowMode(context)) {
			if (((Activity)context).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle") instanceof Fragment) {
				Fragment fragment = ((Activity)context).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
                fragment.requestPermissions(permissions, reqCode);
			}
		} else {
			// The permissions and code travel in a Bundle under the extra and action name
			// "REQ_PERMISSON", for RequestActivity to read.
			Intent permisssionsReqIntent = new Intent(context, RequestActivity.class);
			Bundle reqCodeBundle = new Bundle();
			reqCodeBundle.putStringArray("BUNDLE_REQ_PERMISSION", permissions);
			reqCodeBundle.putInt("BUNDLE_REQ_CODE", reqCode);
			permisssionsReqIntent.putExtra("REQ_PERMISSON", reqCodeBundle);
			permisssionsReqIntent.setAction("REQ_PERMISSON");
			context.startActivity(permisssionsReqIntent);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static List<String> getDeniedPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return Collections.emptyList();
		}

		if (permissions == null || permissions.length == 0) {
			return Collections.emptyList();
		}

		List<String> deniedPermissions = new ArrayList<>();
		for (String permission : permissions) {
			int ret = context.checkSelfPermission(permission);
			if (ret != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		return deniedPermissions;
	}

	public static void showPermissionRationale(final Context context, final String permission,
	                                           String message, final int requestCode) {
		// When the system says a rationale should be shown, the positive button opens app
		// settings; otherwise the positive button asks for the permission again.
		if (shouldShowRationale(context, permission)) {
			AlertDialogFragmentView.twoButtonDialog(context, message)
					.setListener(new AlertDialogFragmentView.DialogListener() {
						@Override
						public void onPositive(DialogInterface dialog, int which) {
							openAppSettings(context);
						}
					})
					.show();
		} else {
			AlertDialogFragmentView.messageDialog(context, message)
					.setListener(new AlertDialogFragmentView.DialogListener() {
						@Override
						public void onPositive(DialogInterface dialog, int which) {
							// Asks for the permission the rationale was shown for.
							requestPermissions(context, requestCode, permission);
						}

						@Override
						public void onNegative(DialogInterface dialog, int which) {
							super.onNegative(dialog, which);
						}
					})
					.show();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean shouldShowRationale(Context context, String permission) {
		// Service window mode always answers false, so showPermissionRationale then takes the
		// dialog that requests again.
		if (AppSdk.isServiceWindowMode(context)) {
			return false;
		} else {
			return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
		}
	}

	public static void openAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI opens the details screen of this app.
		Uri uri = Uri.parse("package:" + context.getPackageName());
		intent.setData(uri);
		context.startActivity(intent);
	}

}

package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Activity and permission results, handed to the screens as bus events.
 */
public class ActivityResultEvents {
    /**
     * Tag of the host activity's headless LifecycleFragment, which forwards its results.
     */
    static final String LIFECYCLE_TAG = "plug.sdk.lifecycle";

    /**
     * The result comes back as an ActivityResultEvent: through the host activity's lifecycle
     * fragment when the context is that activity, otherwise through RequestActivity.
     */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        // Through the lifecycle fragment, the result reaches that fragment, which forwards it.
        if (context instanceof Activity) {
            Fragment fragment = ((Activity) context).getFragmentManager().findFragmentByTag(LIFECYCLE_TAG);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
                return;
            }
        }
        // Reached for a context that is not an activity, or an activity without the lifecycle
        // fragment.
        Intent request = new Intent(context, RequestActivity.class);
        request.setAction(RequestActivity.ACTION_START_FOR_RESULT);
        request.putExtra(RequestActivity.EXTRA_INTENT, intent);
        request.putExtra(RequestActivity.EXTRA_REQUEST_CODE, requestCode);
        if (!(context instanceof Activity)) {
            // Android requires a new task when an activity is started from a context that is not
            // an activity.
            request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(request);
    }

    /**
     * Mirrors the arguments of onActivityResult. The receiver tells its own request apart by
     * requestCode.
     */
    public static class ActivityResultEvent {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;
        /**
         * Whatever the sender attaches; null from the lifecycle fragment.
         */
        public final Object extra;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data, Object extra) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
            this.extra = extra;
        }
    }

    /**
     * grantResults[i] is the answer for permissions[i].
     */
    public static class PermissionResultEvent {
        public final int requestCode;
        public final String[] permissions;
        public final int[] grantResults;

        public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}

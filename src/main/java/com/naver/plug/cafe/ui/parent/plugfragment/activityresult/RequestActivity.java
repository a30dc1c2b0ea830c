package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.naver.plug.cafe.util.bus.BusHelper;

/**
 * An invisible activity that asks for permissions, or starts an activity for its result, on
 * behalf of SDK screens that have no activity of their own, posts the answer on the bus and
 * finishes.
 */
@TargetApi(Build.VERSION_CODES.M)
public class RequestActivity extends Activity {
    /**
     * Permissions: the extra of this name is a Bundle holding "BUNDLE_REQ_PERMISSION" (String[])
     * and "BUNDLE_REQ_CODE" (int).
     */
    static final String ACTION_REQUEST_PERMISSION = "REQ_PERMISSON";
    /**
     * Start for result: EXTRA_INTENT holds the Intent to start and EXTRA_REQUEST_CODE its request
     * code.
     */
    static final String ACTION_START_FOR_RESULT = "START_FOR_RESULT";
    static final String EXTRA_INTENT = "EXTRA_INTENT";
    static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already asked; its answer still arrives in the callbacks.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        if (ACTION_REQUEST_PERMISSION.equals(intent.getAction())) {
            // The Bundle must be present; the two keys are read straight from it.
            Bundle request = intent.getBundleExtra(ACTION_REQUEST_PERMISSION);
            String[] permissions = request.getStringArray("BUNDLE_REQ_PERMISSION");
            int requestCode = request.getInt("BUNDLE_REQ_CODE");
            // PermissionHelper only asks on API 23 and higher.
            requestPermissions(permissions, requestCode);
        } else if (ACTION_START_FOR_RESULT.equals(intent.getAction())) {
            // The request code falls back to 0 when the extra is missing.
            startActivityForResult((Intent) intent.getParcelableExtra(EXTRA_INTENT),
                    intent.getIntExtra(EXTRA_REQUEST_CODE, 0));
        } else {
            // Unknown actions finish at once and post nothing.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Posted before finishing, so subscribers get the answer even as this activity goes away.
        BusHelper.post(new ActivityResultEvents.PermissionResultEvent(requestCode, permissions, grantResults));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null, for instance when the started activity was cancelled.
        BusHelper.post(new ActivityResultEvents.ActivityResultEvent(requestCode, resultCode, data, null));
        finish();
    }
}
